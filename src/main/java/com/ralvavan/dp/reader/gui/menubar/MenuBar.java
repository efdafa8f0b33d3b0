package com.ralvavan.dp.reader.gui.menubar;

/**
 * The reader's menu bar.
 */
public class MenuBar {
    /** Makes the view of a menu item for an action type, or null. */
    public interface CreateMenuItemListener {
        android.view.View createView(int actionType);
    }
}
