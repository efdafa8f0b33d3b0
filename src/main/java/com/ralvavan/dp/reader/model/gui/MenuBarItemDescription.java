/*
 * Describes one menu item: its action type, title, order, show-as-action policy, icon as a
 * drawable id or image paths, and generic actions. The parser fills the public fields;
 * getTitleOrDefault falls back to an app string resource chosen by the type when no title was
 * given.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.view.MenuItem;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * An item of the reader's menu. Its type is the action it asks of the reader.
 */
public class MenuBarItemDescription {
    private int _type;
    public String _title;
    public int _order;
    /**
     * Used whenever the document gives no showAsAction value.
     */
    public int _showAsActionPolicy = MenuItem.SHOW_AS_ACTION_IF_ROOM;
    /**
     * The parser keeps -1 when no icon is named or when the named drawable is not found.
     */
    public int _materialResID = -1;
    public String _imageFilePath;
    public String _selectImageFilePath;
    public List<AveActionDescription> _aveActions;

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public int getGroupID() {
        // Every item is in group 0.
        return 0;
    }

    public int getOrder() {
        return _order;
    }

    /**
     * The document's title, or the reader's string "afdpreader_menu_item_<type>", or "".
     */
    public String getTitleOrDefault(Context context) {
        if (_title != null) {
            return _title;
        }
        // Takes the absolute value of the type, so types 5 and -5 both look up
        // afdpreader_menu_item_5; getIdentifier returns 0 when no such string exists in the app's
        // package, which leads to the empty title.
        int id = context.getResources().getIdentifier("afdpreader_menu_item_" + Math.abs(_type), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "";
    }

    public int getShowAsActionPolicy() {
        return _showAsActionPolicy;
    }

    /** A drawable resource id, -1 for none. */
    public int getMaterialResID() {
        return _materialResID;
    }

    public String getImageFilePath() {
        return _imageFilePath;
    }

    public String getSelectImageFilePath() {
        return _selectImageFilePath;
    }

    public List<AveActionDescription> getAveActions() {
        return _aveActions;
    }
}
