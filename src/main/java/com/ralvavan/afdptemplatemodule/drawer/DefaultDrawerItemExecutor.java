package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawer's items: the configured type names and titles (same order), of which only the
 * registered and visible types are shown. Positions are those of the shown items.
 */
public class DefaultDrawerItemExecutor {

    protected String[] _drawerTypes;
    protected String[] _drawerTitles;
    protected Map<String, DrawerItemFragmentType> _drawerItemTypes = new HashMap<>();

    public DefaultDrawerItemExecutor(String[] drawerTypes, String[] drawerTitles) {
        _drawerTypes = drawerTypes;
        _drawerTitles = drawerTitles;
    }

    /**
     * A later type of the same name replaces the earlier one.
     */
    public void addDrawerItemType(DrawerItemFragmentType drawerItemType) {
        _drawerItemTypes.put(drawerItemType.getFragmentType(), drawerItemType);
    }

    protected boolean isAvailable(String drawerType) {
        DrawerItemFragmentType drawerItemType = _drawerItemTypes.get(drawerType);
        return drawerItemType != null && drawerItemType.isVisibleOnDrawer();
    }

    public List<String> getAvailableDrawerTypeList() {
        List<String> types = new ArrayList<>();
        for (String drawerType : _drawerTypes) {
            if (isAvailable(drawerType)) {
                types.add(drawerType);
            }
        }
        return types;
    }

    public List<String> getAvailableDrawerTitleList() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < _drawerTypes.length; i++) {
            if (isAvailable(_drawerTypes[i])) {
                titles.add(_drawerTitles[i]);
            }
        }
        return titles;
    }

    public Fragment createFragmentOrExecuteActionFromPosition(int position) {
        String drawerType = getAvailableDrawerTypeList().get(position);
        return _drawerItemTypes.get(drawerType).createFragmentOrExecuteAction(getAvailableDrawerTitleList().get(position));
    }
}
