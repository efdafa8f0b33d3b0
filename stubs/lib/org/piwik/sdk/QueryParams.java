// Stand-in for the web-analytics SDK (not served by Maven Central): the parameters of a hit.
package org.piwik.sdk;

public enum QueryParams {
	URL_PATH, ACTION_NAME, EVENT_CATEGORY, EVENT_ACTION, EVENT_NAME
}
