package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Base of the kiosk controllers: a context, the shared KioskKitController and the screen life cycle.
 */
public abstract class KioskController {

    protected Context _context;
    protected KioskKitController _kkController;

    public KioskController(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(context);
    }

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();
}
