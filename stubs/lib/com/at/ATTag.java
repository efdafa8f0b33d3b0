// Stand-in for the audience-measurement SDK (not served by Maven Central): builds each hit for the configured collection host and site, and keeps it in memory; sends nothing.
package com.at;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ATTag {

	/** The hits sent by sendNow, in order. */
	public static final List<String> SENT = new ArrayList<String>();

	static ATTag sInstance;
	static final List<String> sQueue = new ArrayList<String>();

	final String _hitUrl;

	ATTag(String subDomain, String siteId, String subSiteId) {
		_hitUrl = "http://" + subDomain + "/hit?site=" + siteId + "&subsite=" + subSiteId;
	}

	public static ATTag init(Context context, String subDomain, String siteId, String subSiteId) {
		sInstance = new ATTag(subDomain, siteId, subSiteId);
		return sInstance;
	}

	/** Sends the queued hits. */
	public static void sendNow() {
		SENT.addAll(sQueue);
		sQueue.clear();
	}
}
