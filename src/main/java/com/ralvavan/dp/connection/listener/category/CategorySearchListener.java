package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface CategorySearchListener
{
	void onSearchFinished(List<CategoryInfo> searchInfo, ConnectionError error);
}
