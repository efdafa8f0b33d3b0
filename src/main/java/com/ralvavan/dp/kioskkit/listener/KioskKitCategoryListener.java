/*
 * Callback pair for a category fetched by id, one method for the Got step and one for the
 * Persisted step.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

public interface KioskKitCategoryListener {

    void onRequestCategoryByIdGot(Category category, ConnectionError error);

    void onRequestCategoryByIdPersisted(Category category, ConnectionError error);
}
