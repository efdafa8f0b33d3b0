package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface CategoryByIdListener
{
	void onCategoryByIdFinished(CategoryInfo categoryInfo, ConnectionError error);
}
