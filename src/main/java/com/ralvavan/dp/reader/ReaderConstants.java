package com.ralvavan.dp.reader;

public class ReaderConstants {
    /** adds a debug item to the reader's menu */
    public static boolean DEBUG_BAR = false;
}
