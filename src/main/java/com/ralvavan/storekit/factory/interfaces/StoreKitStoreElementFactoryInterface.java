package com.ralvavan.storekit.factory.interfaces;

import android.content.Context;
import android.view.View;

/**
 * Builds views for store elements. T is bounded by View so results can be added to a layout
 * directly. createStoreElementView dispatches on a render type code; each other method builds one
 * render.
 */
public interface StoreKitStoreElementFactoryInterface <T extends View> {

    /**
     * Create a view to render a StoreElement
     *
     * @param context
     * @param viewType the render type code
     * @return View
     */
    T createStoreElementView(Context context, int viewType);


    /**
     * Create a listview to render a Category ...
     *
     * @param context
     * @return List view
     */
    T createStoreElementListView(Context context);

    /**
     * Create a view to render a native View element
     *
     * @param context
     * @return View
     */
    T createStoreElementNativeView(Context context);

    /**
     * Create a view to render a StoreModel, Banner etc ...
     *
     * @param context
     * @return View
     */
    T createStoreElementBannerView(Context context);

    /**
     * Create a view to render a List element, (Pager with arrow or pagination)
     *
     * @param context
     * @return View
     */
    T createStoreElementPagerView(Context context);

    /**
     * Create a view to render result grid view, Search result etc ...
     *
     * @param context
     * @return View
     */
    T createStoreElementGridView(Context context);

    /**
     * Create a view to render a List element, (cards & text)
     *
     * @param context
     * @return View
     */
    T createStoreElementCardView(Context context);
}
