/*
 * Generic result callback with integer bit flags. The low bits choose sources (database,
 * webservice), bits from 256 up select options, and 65536 and 131072 are reported in the extra
 * argument.
 */
package com.ralvavan.dp.kioskkit.listener.callbacks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

public interface Callback<T>
{
	int FLAG_DATABASE = 1;
	int FLAG_WEBSERVICE = 2;

	// database, webservice, ignore empty database (256) and ignore outdated cache (2048)
	int REQUEST_DEFAULT = FLAG_DATABASE | FLAG_WEBSERVICE | 256 | 2048;

	int NO_LIMIT = -1;
	int NO_OFFSET = -1;

	/**
	 * The option bits are separate powers of two, so they combine with the source flags by OR:
	 * REQUEST_DEFAULT is 1 | 2 | 256 | 2048 = 2307.
	 */
	int FLAG_OPTION_IGNORE_EMPTY_DATABASE = 256;
	int FLAG_OPTION_BIND = 512;
	int FLAG_OPTION_CLEAR_DIFFERENCES = 1024;
	int FLAG_OPTION_IGNORE_OUTDATED_CACHE = 2048;

	int FLAG_MORE_CALLS = 65536;
	int FLAG_MORE_TO_LOAD = 131072;

	void callback(@Nullable List<T> objects, int extra, @NonNull ConnectionError error);
}
