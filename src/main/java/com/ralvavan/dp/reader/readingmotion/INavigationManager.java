package com.ralvavan.dp.reader.readingmotion;

/**
 * The reader's guided navigation, listening to its bars.
 */
public interface INavigationManager extends INavigationBarListener {
}
