package com.ralvavan.dp.reader.readingmotion;

/**
 * Listener of a guided-reading (reading motion) bar.
 */
public interface INavigationBarListener {
}
