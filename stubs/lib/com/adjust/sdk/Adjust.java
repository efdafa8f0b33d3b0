// Stand-in for the attribution SDK (not served by Maven Central): keeps its configuration and the sessions it is told of in memory; sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

	public static AdjustConfig sConfig;
	/** The session calls received, "resume" or "pause", for the configured app token. */
	public static final List<String> SENT = new ArrayList<String>();

	public static void onCreate(AdjustConfig config) {
		sConfig = config;
	}

	public static void onResume() {
		if (sConfig != null)
			SENT.add("resume");
	}

	public static void onPause() {
		if (sConfig != null)
			SENT.add("pause");
	}
}
