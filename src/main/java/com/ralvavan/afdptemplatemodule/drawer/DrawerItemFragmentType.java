package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

/**
 * What a drawer item of one type does: it gives the fragment to show, or carries out an action
 * and gives null.
 */
public abstract class DrawerItemFragmentType {

    protected String _fragmentType;

    public DrawerItemFragmentType(String fragmentType) {
        _fragmentType = fragmentType;
    }

    public String getFragmentType() {
        return _fragmentType;
    }

    /**
     * @param label the item's title in the drawer
     */
    public abstract Fragment createFragmentOrExecuteAction(String label);

    public abstract boolean isVisibleOnDrawer();
}
