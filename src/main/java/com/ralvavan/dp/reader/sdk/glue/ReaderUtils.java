package com.ralvavan.dp.reader.sdk.glue;

import android.text.TextUtils;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Reader;

/**
 * Utilities to convert stuff to and from the glue layer
 */
public class ReaderUtils {

	/**
	 * In either reflow mode the id comes from the reflow controller's current reader. Otherwise it
	 * is the first non-reflow reader. Throws when no id is found.
	 */
	public static String getCurrentReaderID(ReaderActivity container) {
		String result;
		if (container.isInReflowNextgen() || container.isInReflowOldgen()) {
			result = container.getReflowController().getCurrentReader().getId();
		} else {
			result = getNonReflowReaderID(container);
			if (TextUtils.isEmpty(result)) {
				throw new RuntimeException("Can't find the current reader..");
			}
		}
		return result;
	}

	public static String getNonReflowReaderID(ReaderActivity container) {
		// Returns the first reader that is neither "reflow" nor "webReflow"
		for (Reader reader : container.getReaders()) {
			// The type match ignores case, so "WebReflow" and "REFLOW" are skipped too. The loop
			// throws rather than returning null when every reader is a reflow reader.
			if (!reader.getType().equalsIgnoreCase("reflow") && !reader.getType().equalsIgnoreCase("webReflow")) {
				return reader.getId();
			}
		}
		throw new RuntimeException("Can't find the current reader..");
	}
}
