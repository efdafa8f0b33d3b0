package com.ralvavan.dp.reader.reflow;

/**
 * The menu bar of the reflow reading mode.
 */
public class ReflowButtonMenuBar {
    /** Tells the reflow menu bar the height of the reader's own menu bar. */
    public interface BarManager {
        int getMenuBarHeight();
    }
}
