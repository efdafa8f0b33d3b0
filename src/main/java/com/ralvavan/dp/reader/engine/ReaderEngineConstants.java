package com.ralvavan.dp.reader.engine;

public class ReaderEngineConstants {
    /** logs what the reader's engine finds wrong in a document */
    public static boolean DEBUG_MODE = false;
}
