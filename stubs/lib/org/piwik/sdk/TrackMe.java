// Stand-in for the web-analytics SDK (not served by Maven Central): one hit's parameters.
package org.piwik.sdk;

import java.util.EnumMap;
import java.util.Map;

public class TrackMe {

	final Map<QueryParams, String> _values = new EnumMap<QueryParams, String>(QueryParams.class);

	public TrackMe set(QueryParams key, String value) {
		_values.put(key, value);
		return this;
	}
}
