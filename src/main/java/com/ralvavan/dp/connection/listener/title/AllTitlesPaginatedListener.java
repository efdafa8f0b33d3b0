package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.TitleInfo;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface AllTitlesPaginatedListener extends AllTitlesListener
{
	void onPaginatedTitlesGot(List<TitleInfo> allTitles, ConnectionError error, boolean moreToLoad);
}
