/*
 * ItemsForCategoryListener receives the outcome of a request for a category's content. Depending
 * on what the category holds, it is issues, titles or subcategories, each with the tag map.
 * onNoItems reports an empty category with its tag map. onError receives only the error.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface ItemsForCategoryListener
{
	/**
	 * The categoriesInfo list comes alongside the issues.
	 */
	void onIssuesForCategoryFinished(List<IssueInfo> issuesInfo, List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, ConnectionError connectionError);

	void onTitlesForCategoryFinished(List<TitleInfo> titlesInfo, List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, ConnectionError connectionError);

	void onSubcategoriesForCategoryFinished(List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, ConnectionError connectionError);

	void onError(ConnectionError connectionError);

	void onNoItems(HashMap<String, Object> tagInfoMap, ConnectionError connectionError);
}
