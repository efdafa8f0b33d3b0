/*
 * Declares how store models are loaded: each load names a model key, and may name a locale and
 * whether the elements are loaded too. Results come back through the StoreModelCoordinatorListener
 * passed in, not as return values. The has...AlreadyBeenRequested queries report whether a web
 * request was made for a key, or for a key and locale. Each stop method takes the same key, locale
 * and listener as the load it pairs with.
 */
package com.ralvavan.storekit.service.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;

import java.util.Locale;

/**
 * Loads store models: request... asks the web service, get... reads the cache or the database,
 * stop... removes a listener from a running load.
 */
public interface StoreModelCoordinatorInterface {

    void requestStoreModelWithKey(String storeModelKey, StoreModelCoordinatorListener listener);

    /**
     * A null locale is accepted here, as it is in every overload that takes one.
     */
    void requestStoreModelWithKeyAndLocale(String storeModelKey, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener listener);

    void requestStoreModelListWithKey(String storeModelKey, StoreModelCoordinatorListener listener);

    void getStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    /**
     * loadStoreElements chooses whether the model comes back with its elements or only with its
     * own fields.
     */
    void getStoreModelWithKey(@NonNull String storeModelKey, boolean loadStoreElements, StoreModelCoordinatorListener listener);

    void getStoreModelWithKeyAndLocale(@NonNull String storeModelKey, @Nullable Locale storeModelLocale, boolean loadStoreElements, StoreModelCoordinatorListener listener);

    /**
     * Used for a key that can match several models, such as one model per language.
     */
    void getStoreModelListWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void getStoreModelListWithKey(@NonNull String storeModelKey, boolean loadStoreElements, StoreModelCoordinatorListener listener);

    boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey);

    /**
     * Checks the key together with the locale, so the same key with another locale counts as a
     * separate request.
     */
    boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey, @Nullable Locale storeModelLocale);

    boolean hasStoreModelListWithKeyAlreadyBeenRequested(@NonNull String storeModelKey);

    /**
     * Pass the same listener that started the load, or no listener matches.
     */
    void stopGetStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void stopGetStoreModelWithKey(@NonNull String storeModelKey, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener listener);

    void stopRequestStoreModelWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void stopRequestStoreModelWithKey(@NonNull String storeModelKey, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener listener);

    void stopGetStoreModelListWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);

    void stopRequestStoreModelListWithKey(@NonNull String storeModelKey, StoreModelCoordinatorListener listener);
}
