/*
 * A dropdown adapter for locales. Each row shows the locale's display language with its first
 * letter capitalized. The row's text and background switch to the app's solid primary color when
 * it is selected, activated, checked or pressed, and fall back to gray text on a transparent
 * background otherwise. setData must run before the adapter is used, because it sets the list, the
 * inflater and the colors that getView, getCount and getItem read; until then _data and _inflater
 * are null.
 */
package com.ralvavan.storekit.adapter.storemodel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class StoreModelLocaleArrayAdapter extends ArrayAdapter<Locale> {

    /**
     * Alpha component (0 to 255) of the selected-row background. setData reads it, so a change
     * takes effect only when setData is called again.
     */
    public int _backgroundColoraAlpha = 80;

    public int _backgroundSelectedColor;
    public int _selectedColor;
    public int _defaultColor;

    List<Locale> _data;
    LayoutInflater _inflater;


    /**
     * Resource 0 is passed because getView inflates its own layout, and getCount and getItem read
     * _data instead of the superclass's list.
     */
    public StoreModelLocaleArrayAdapter(Context context) {
        super(context, 0);
    }

    public void setData(List<Locale> objects) {
        _data = objects;
        _inflater = LayoutInflater.from(getContext());

        // selected color
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            _selectedColor = getContext().getColor(R.color.app_solid_primary_color);
        } else {
            _selectedColor = getContext().getResources().getColor(R.color.app_solid_primary_color);
        }

        // background color
        _backgroundSelectedColor = Color.argb(_backgroundColoraAlpha, Color.red(_selectedColor), Color.green(_selectedColor), Color.blue(_selectedColor));

        // default color
        _defaultColor = Color.GRAY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.storemodel_dropdown_language_item, parent, false);
        }
        if (convertView != null) {
            // A fresh background drawable and text color list are built on every call, recycled
            // rows included, so colors from a later setData reach every row as it is redrawn.
            AQViewUtils.setBackgroundDrawable(convertView, getBackgroundStateList(Color.TRANSPARENT, _backgroundSelectedColor));
            TextView languageNameTV = (TextView)convertView.findViewById(R.id.languageNametextView);
            languageNameTV.setTextColor(getColorStateList(_defaultColor, _selectedColor));
            languageNameTV.setText(StringUtils.capitalizeFirstLetter(_data.get(position).getDisplayLanguage()));
        }

        return convertView;
    }

    public ColorStateList getColorStateList(int defaultColor, int selectedColor) {
        // ColorStateList takes the first state set that matches the view, so the empty set must
        // stay last as the fallback. Any one of the four listed states gives selectedColor.
        int[][] states = new int[][] {
                new int[]{ android.R.attr.state_selected}, // selected
                new int[]{ android.R.attr.state_activated}, // activated
                new int[]{ android.R.attr.state_checked}, // checked
                new int[]{ android.R.attr.state_pressed}, // pressed
                new int[] { } // default
        };

        int[] colors = new int[] {
                selectedColor,
                selectedColor,
                selectedColor,
                selectedColor,
                defaultColor
        };

        return new ColorStateList(states, colors);
    }

    public Drawable getBackgroundStateList(int defaultColor, int selectedColor) {
        StateListDrawable colorStateList = new StateListDrawable();

        // StateListDrawable also uses the first matching state in the order added, which is why
        // the empty default state is added last.
        colorStateList.addState(new int[]{ android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[]{ android.R.attr.state_activated}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[]{ android.R.attr.state_checked}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[]{ android.R.attr.state_pressed}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[] { }, new ColorDrawable(defaultColor));

        return colorStateList;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setData has not been called yet.
        return _data.size();
    }

    @Override
    public Locale getItem(int position) {
        return _data.get(position);
    }

}
