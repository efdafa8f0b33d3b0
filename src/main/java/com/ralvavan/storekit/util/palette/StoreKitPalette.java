/*
 * Holds the dark, light and medium colors for the store UI, an enabled flag and a list of
 * listeners that receive a generated Palette. The getters return the stored color only while the
 * palette is enabled and the color is set; otherwise they return the caller's default, or an app
 * resource color when that default is NO_COLOR. Only the three colors are written to and read from
 * a Parcel; the context, the listeners and the flag are not.
 */
package com.ralvavan.storekit.util.palette;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.graphics.Palette;

import com.ralvavan.storekit.view.R;

import java.util.ArrayList;

public class StoreKitPalette implements Parcelable {

    /**
     * Marks a color as unset in the fields, and as "no default given" when passed to the getters.
     */
    public static final int NO_COLOR = -1;

    protected ArrayList<OnPaletteGeneratedListener> _onPaletteGeneratedListenerList;

    protected int _darkColor = NO_COLOR;
    protected int _lightColor = NO_COLOR;
    protected int _mediumColor = NO_COLOR;

    protected boolean _paletteEnabled = true;

    /**
     * Needed only to resolve the fallback resource colors; the Parcel constructor leaves it null,
     * so that fallback needs an instance built with this Context constructor.
     */
    private Context _context;

    public StoreKitPalette(final Context context) {
        _context = context;
        _onPaletteGeneratedListenerList = new ArrayList<OnPaletteGeneratedListener>();
    }

    /**
     * Reads the colors in the same order writeToParcel writes them. The context is not restored,
     * the listener list starts empty, and the enabled flag starts at true.
     */
    public StoreKitPalette(Parcel parcel) {
        _onPaletteGeneratedListenerList = new ArrayList<OnPaletteGeneratedListener>();
        _darkColor = parcel.readInt();
        _lightColor = parcel.readInt();
        _mediumColor = parcel.readInt();
    }

    /**
     * Passing NO_COLOR makes the fallback the primary dark resource color.
     */
    public int getDarkColor(int defaultColor) {
        if (defaultColor == NO_COLOR) {
            defaultColor = _context.getResources().getColor(R.color.app_solid_primary_dark_color);
        }
        // Example: enabled with _darkColor still NO_COLOR and a default of -1 returns the resource
        // color; after setPaletteEnabled(false), even a set dark color is ignored and the default
        // is returned.
        return _paletteEnabled && _darkColor != NO_COLOR ? _darkColor : defaultColor;
    }

    /**
     * Same fallback rule as getDarkColor, with the primary resource color as the fallback.
     */
    public int getLightColor(int defaultColor) {
        if (defaultColor == NO_COLOR) {
            defaultColor = _context.getResources().getColor(R.color.app_solid_primary_color);
        }
        return _paletteEnabled && _lightColor != NO_COLOR ? _lightColor : defaultColor;
    }

    public void setLightColor(int lightColor) {
        _lightColor = lightColor;
    }

    public void setDarkColor(int darkColor) {
        _darkColor = darkColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_darkColor);
        dest.writeInt(_lightColor);
        dest.writeInt(_mediumColor);
    }

    public static final Creator CREATOR = new Creator() {
        public StoreKitPalette createFromParcel(Parcel parcel) {
            return new StoreKitPalette(parcel);
        }

        public StoreKitPalette[] newArray(int size) {
            return new StoreKitPalette[size];
        }
    };

    public interface StoreKitPaletteInterface {
        StoreKitPalette getStoreKitPalette();
    }

    /**
     * contains uses equals, so adding the same listener twice still notifies it only once.
     */
    public void addPaletteListener(OnPaletteGeneratedListener listener) {
        if (!_onPaletteGeneratedListenerList.contains(listener)) {
            _onPaletteGeneratedListenerList.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removePaletteListener(OnPaletteGeneratedListener listener) {
        _onPaletteGeneratedListenerList.remove(listener);
    }

    /**
     * Remove all paletteGeneratedListeners
     */
    public void clearPaletteListenerList() {
        _onPaletteGeneratedListenerList.clear();
    }

    /**
     * Listeners are called in the order they were added; they must not add or remove listeners
     * from inside the callback, because the ArrayList iterator fails fast and throws on such a
     * change.
     */
    public void notifyPaletteListener(Palette palette) {
        for (OnPaletteGeneratedListener listener : _onPaletteGeneratedListenerList) {
            listener.onPaletteGenerated(palette);
        }
    }

    public boolean isPaletteEnabled() {
        return _paletteEnabled;
    }

    /**
     * The Boolean is unboxed, so passing null throws a NullPointerException.
     */
    public void setPaletteEnabled(Boolean paletteEnabled) {
        this._paletteEnabled = paletteEnabled;
    }
}
