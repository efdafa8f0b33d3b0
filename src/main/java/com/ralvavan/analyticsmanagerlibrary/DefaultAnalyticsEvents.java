/*
 * Holds an analytics event as a mutable map of string keys to string values, with chainable
 * setters and lookups by raw key or by enum constant.
 */
package com.ralvavan.analyticsmanagerlibrary;

import java.util.HashMap;
import java.util.Map;

public class DefaultAnalyticsEvents {

	public enum DefaultAnalyticsPropertieKeysEnum {
		GOOGLE_TRACKERNAME, ACTIVITY,

		// Act Event properties
		CATEGORIE, ACTION, LABEL,

		// View Event properties
		VIEW_NAME, VIEW_PATH,

		USER_ID
	}

	/**
	 * Keys are plain strings; enum keys are stored under their name(), so VIEW_NAME is stored as
	 * "VIEW_NAME".
	 */
	Map<String, String> _analyticsProps;

	public DefaultAnalyticsEvents() {
		_analyticsProps = new HashMap<String, String>();
	}

	public DefaultAnalyticsEvents putProperty(String propKey, String propValue) {
		_analyticsProps.put(propKey, propValue);
		return this;
	}

	/**
	 * Copies entries one by one, so incoming values overwrite existing keys. A null map is
	 * ignored.
	 */
	public DefaultAnalyticsEvents putProperties(Map<String, String> analyticsProps) {
		if (analyticsProps != null) {
			for (Map.Entry<String, String> entry : analyticsProps.entrySet()) {
				_analyticsProps.put(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	public String getProperty(String propKey) {
		return _analyticsProps.get(propKey);
	}

	/**
	 * Returns the internal map itself, so edits made through it change the event.
	 */
	public Map<String, String> getProperties() {
		return _analyticsProps;
	}

	public String getProperty(DefaultAnalyticsPropertieKeysEnum key) {
		return getProperty(key.name());

	}

}
