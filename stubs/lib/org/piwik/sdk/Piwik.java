// Stand-in for the web-analytics SDK (not served by Maven Central): makes trackers for a server URL and site.
package org.piwik.sdk;

import android.content.Context;

import java.net.MalformedURLException;

public class Piwik {

	private static Piwik sInstance;

	public static synchronized Piwik getInstance(Context context) {
		if (sInstance == null)
			sInstance = new Piwik();
		return sInstance;
	}

	public Tracker newTracker(String url, int siteId) throws MalformedURLException {
		return new Tracker(url, siteId);
	}
}
