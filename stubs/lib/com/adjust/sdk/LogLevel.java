// Stand-in for the attribution SDK (not served by Maven Central): its log level.
package com.adjust.sdk;

public enum LogLevel {
	DEBUG
}
