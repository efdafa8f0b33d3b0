package com.ralvavan.dp.reader.layoutelements.pdf.tile;

public class MemoryUtil {

    /** Memory the app can still take, in KB. */
    public static long freeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / 1024;
    }
}
