package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface NavigationMenuListener
{
	void onNavigationMenuRetrieved(List<?> menuItemInfo, ConnectionError connectionError);
}
