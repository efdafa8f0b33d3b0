/*
 * Turns a render type code, using the StoreElementRender codes, into a new store element view.
 * createStoreElementView first builds a placeholder view that reports the given code, ignores
 * models and does not animate. It then swaps in the view from the create method that matches the
 * code. Each create method builds a new view for the given context. A code with no match, or a
 * native request that yields null, keeps the placeholder.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;

import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementNativeInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.cardview.StoreElementCardView;
import com.ralvavan.storekit.view.featureditem.StoreElementFeaturedItemView;
import com.ralvavan.storekit.view.gridview.StoreElementGridView;
import com.ralvavan.storekit.view.listview.StoreElementListView;

/**
 * The create methods are public and overridable, and createStoreElementView calls them through the
 * instance, so a subclass can replace one render's view without repeating the dispatch.
 */
public class StoreKitStoreElementFactoryImpl implements StoreKitStoreElementFactoryInterface<AbsStoreElementView> {

    public StoreKitStoreElementFactoryImpl() {
    }

    @Override
    public AbsStoreElementView createStoreElementView(Context context, final int viewType) {
        // Empty placeholder view used when no render matches the view type
        AbsStoreElementView storeElementView = new AbsStoreElementView(context) {
            @Override
            public int getType() {
                // Returns the requested code unchanged, so an unmatched code such as 7 still
                // reports 7 rather than a known render.
                return viewType;
            }

            @Override
            public void updateModel(Object model) {

            }

            @Override
            public boolean isElementHorizontallyScrollable() {
                return false;
            }

            @Override
            public void animateItemInRecyclerView(int parentRight, int parentBottom, int position) {

            }
        };

        // Compares raw int codes instead of calling StoreElementRender.valueOf, so an unknown code
        // does not fall back to Banner; it keeps the placeholder.
        if (viewType == StoreElementRender.Banner.getTypeCode()) {

            storeElementView = createStoreElementBannerView(context);

        } else if (viewType == StoreElementRender.Grid.getTypeCode()) {

            storeElementView = createStoreElementGridView(context);

        } else if (viewType == StoreElementRender.List.getTypeCode()) {

            storeElementView = createStoreElementListView(context);

        } else if (viewType == StoreElementRender.Native.getTypeCode()) {

            // This class returns null for native views, so code 5 keeps the placeholder unless a
            // subclass returns a real view.
            AbsStoreElementView nativeView = createStoreElementNativeView(context);
            if (nativeView != null)
                storeElementView = nativeView;

        } else if (viewType == StoreElementRender.Pager.getTypeCode()) {

            // The Pager code (3) is rendered by the featured item view.
            storeElementView = createStoreElementPagerView(context);

        }else if (viewType == StoreElementRender.Card.getTypeCode()) {

            storeElementView = createStoreElementCardView(context);

        }
        return storeElementView;
    }

    @Override
    public AbsStoreElementView createStoreElementListView(Context context) {
        return new StoreElementListView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementBannerView(Context context) {
        return new MediaBannerView<>(context);
    }

    @Override
    public AbsStoreElementView createStoreElementPagerView(Context context) {
        return new StoreElementFeaturedItemView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementGridView(Context context) {
        return new StoreElementGridView(context);
    }

    @Override
    public AbsStoreElementView createStoreElementCardView(Context context) {
        return new StoreElementCardView(context);
    }

    @Override
    public AbsStoreElementView<StoreElementNativeInterface> createStoreElementNativeView(Context context) {
        // Returning null tells createStoreElementView that no native view exists, and it then
        // keeps its placeholder.
        return null;
    }


}
