package com.ralvavan.dp.reader.guidednavigation;

import android.view.View;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;

/**
 * Guided navigation of the reader: its bars are reached through IBarManager.
 */
public class GuidedNavigationManager implements INavigationManager {

    /** A bar of guided navigation as the manager drives it. */
    public interface IBarManager {
        void reset();

        void setButtonEnabled(int buttonCode, boolean state);

        void setBarListener(INavigationBarListener listener);

        View getBar();

        void setBarVisibility(boolean visible);

        boolean isBarVisible();
    }
}
