/*
 * Declares the tracking calls a dispatcher offers: login, logout, views and events, each taken
 * either as a prepared event object or as a name plus a property map.
 */
package com.ralvavan.analyticsmanagerlibrary;

import java.util.Map;

public interface AnalyticsDispatcherInterface {

	public void trackLogin(DefaultAnalyticsEvents LoginParams);
	public void trackLogOut(DefaultAnalyticsEvents LogOutParams);
	public void sendView(DefaultAnalyticsEvents name);
	public void sendEvent(DefaultAnalyticsEvents event);
	public void sendEvent(String eventName, Map<String, String> values);
	public void sendView(String viewName, Map<String, String> values);

}
