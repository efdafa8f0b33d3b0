/*
 * Gives the featured items of a key either from the database, read in a BaseAsyncTask and answered
 * with NO_ERROR, or from the web service through KioskKitController. Each request answered without
 * error records its key in a CacheRequestTimer, which hasFeaturedItemsAlreadyBeenRequested then
 * consults. Get calls never record a key.
 */
package com.ralvavan.dp.kioskkit.service.featureditem;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.cache.CacheRequestTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Featured item service over {@link KioskKitController}, in the device's language.
 */
public class FeaturedItemServiceImpl implements FeaturedItemServiceInterface {

    private KioskKitController _kkController;

    /**
     * Keys whose request was answered without error.
     */
    private CacheRequestTimer<String> _requestedKeys = new CacheRequestTimer<>();

    public FeaturedItemServiceImpl(Context applicationContext) {
        _kkController = KioskKitController.getInstance(applicationContext);
    }

    @Override
    public void getFeaturedItemsWithKey(final String key, final FeaturedItemServiceListener listener) {
        new BaseAsyncTask<Void, Void, List<FeaturedItem>>() {
            @Override
            protected List<FeaturedItem> doInBackground(Void... params) {
                return _kkController.getFeaturedItems(key);
            }

            @Override
            protected void onPostExecute(List<FeaturedItem> featuredItems) {
                // Database reads carry no error, so NO_ERROR is sent whatever list comes back,
                // null included.
                listener.onRequestFeaturedItemsWithKeyGot(featuredItems, ConnectionError.NO_ERROR);
            }
        }.submit();
    }

    @Override
    public void requestFeaturedItemsWithKey(final String key, final FeaturedItemServiceListener listener) {
        // The second argument is passed as null. The callback's answerKey is not used, so the key
        // recorded is always the caller's.
        _kkController.requestFeaturedItems(key, null, new KioskKitFeaturedItemListener() {
            @Override
            public void onFeaturedItemsRetrieved(String answerKey, String locale, List<FeaturedItem> featuredItems, ConnectionError error) {
                // Marked before the listener is told, which may ask whether the key was requested.
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    _requestedKeys.add(key);
                }
                // A null list becomes a new empty list so that the @NonNull parameter of
                // FeaturedItemServiceListener holds on this path.
                listener.onRequestFeaturedItemsWithKeyGot(featuredItems != null ? featuredItems : new ArrayList<FeaturedItem>(), error);
            }
        });
    }

    @Override
    public boolean hasFeaturedItemsAlreadyBeenRequested(String key) {
        // The answer comes from the timer's isUpToDate rule, so a key added earlier can still read
        // false if that rule says so.
        return _requestedKeys.isUpToDate(key);
    }
}
