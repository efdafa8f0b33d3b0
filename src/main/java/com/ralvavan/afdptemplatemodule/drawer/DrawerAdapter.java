package com.ralvavan.afdptemplatemodule.drawer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per drawer item, showing its title in the row layout (a TextView).
 */
public class DrawerAdapter extends ArrayAdapter<String> {

    public DrawerAdapter(Context context, int rowLayout, List<String> drawerTypes, List<String> drawerTitles) {
        super(context, rowLayout, drawerTitles);
    }
}
