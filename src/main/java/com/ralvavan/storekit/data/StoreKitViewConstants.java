package com.ralvavan.storekit.data;

/**
 * Shared keys and switches for the store views. The overlay keys name entries of an element's
 * overlay data.
 */
public interface StoreKitViewConstants {
    /**
     * Scheme prefix for app resources loaded as Fresco image URIs.
     */
    String ANDROID_RESOURCE_FOR_FRESCO = "res://";

    /* Overlay Constants */

    /**
     * The identifier of a Store Element overlay's category type.
     */
    String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE = "type";

    /**
     * The identifier of a Store Element overlay of {@link #OVERLAY_STORE_ELEMENT_CATEGORY_TYPE} category's type image.
     */
    String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_IMAGE = "image";

    /**
     * The identifier of a Store Element overlay of {@link #OVERLAY_STORE_ELEMENT_CATEGORY_TYPE} category's type html.
     */
    String OVERLAY_STORE_ELEMENT_CATEGORY_TYPE_HTML = "text/html";

    /**
     * The identifier of a Store Element overlay's category value.
     */
    String OVERLAY_STORE_ELEMENT_CATEGORY_VALUE = "value";

    /* Activity Transactions Constants */

    /**
     * Enable or disable cover transitions.
     */
    boolean COVER_TRANSITIONS_ENABLED = true;

    /**
     * Identifier of the transition of the cover image.
     */
    String TRANSITION_COVER_IMAGE = "TRANSITION_COVER_IMAGE";
}
