package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface TitleListener
{
	void onTitleFinished(TitleInfo titleInfo, ConnectionError error);
}
