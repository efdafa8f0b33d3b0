// Stand-in for the web-analytics SDK (not served by Maven Central): builds each hit for its server URL, site and user, and keeps it in memory; sends nothing.
package org.piwik.sdk;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	/** The hits of every tracker, in order. */
	public static final List<String> SENT = new ArrayList<String>();

	private final URL _url;
	private final int _siteId;
	private String _userId;

	Tracker(String url, int siteId) throws MalformedURLException {
		_url = new URL(url);
		_siteId = siteId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public void trackScreenView(String path, String title) {
		track(new TrackMe().set(QueryParams.URL_PATH, path).set(QueryParams.ACTION_NAME, title));
	}

	public void track(TrackMe trackMe) {
		StringBuilder hit = new StringBuilder(_url.toString()).append("?site=").append(_siteId);
		if (_userId != null && _userId.length() > 0)
			hit.append("&user=").append(_userId);
		for (Map.Entry<QueryParams, String> entry : trackMe._values.entrySet())
			hit.append('&').append(entry.getKey().name()).append('=').append(entry.getValue());
		SENT.add(hit.toString());
	}
}
