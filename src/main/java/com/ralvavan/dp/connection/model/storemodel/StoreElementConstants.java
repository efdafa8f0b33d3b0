package com.ralvavan.dp.connection.model.storemodel;

/**
 * Type strings match the StoreElementType constant names, except STORE_ELEMENT_TYPE_NATIVE_VIEW,
 * whose value is "VIEW". Render strings match the StoreElementRender names case for case, so they
 * can be passed to valueOf. Keep both sets in step with the enums.
 */
public interface StoreElementConstants {


    /**
     * Store Element Type : STORE_MODEL
     */
    public static final String STORE_ELEMENT_TYPE_STORE_MODEL = "STORE_MODEL" ;
    /**
     * Store Element Type : CATEGORY
     */
    public static final String STORE_ELEMENT_TYPE_CATEGORY = "CATEGORY" ;
    /**
     * Store Element Type : FEATURED_ITEM
     */
    public static final String STORE_ELEMENT_TYPE_FEATURED_ITEM = "FEATURED_ITEM" ;
    /**
     * Store Element Type : HTML_WEB
     */
    public static final String STORE_ELEMENT_TYPE_HTML_WEB = "HTML_WEB" ;
    /**
     * Store Element Type : VIDEO
     */
    public static final String STORE_ELEMENT_TYPE_VIDEO = "VIDEO" ;
    /**
     * Store Element Type : VIEW
     */
    public static final String STORE_ELEMENT_TYPE_NATIVE_VIEW = "VIEW" ;
    /**
     * Store Element Type : ISSUE
     */
    public static final String STORE_ELEMENT_TYPE_ISSUE = "ISSUE" ;
    /**
     * Store Element Type : TITLE
     */
    public static final String STORE_ELEMENT_TYPE_TITLE = "TITLE" ;
    /**
     * Store Element Type : UNKNOWN
     */
    public static final String STORE_ELEMENT_TYPE_UNKNOWN = "UNKNOWN" ;



    /**
     * Store Element render LIST
     */
     public static final String STORE_ELEMENT_RENDER_LIST = "List";
    /**
     * Store Element render GRID
     */
    public static final String STORE_ELEMENT_RENDER_GRID = "Grid";
    /**
     * Store Element render CARD
     */
    public static final String STORE_ELEMENT_RENDER_CARD = "Card";
    /**
     * Store Element render BANNER
     */
    public static final String STORE_ELEMENT_RENDER_BANNER = "Banner";
    /**
     * Store Element render PAGER
     */
    public static final String STORE_ELEMENT_RENDER_PAGER = "Pager";
    /**
     * Store Element render NATIVE
     */
    public static final String STORE_ELEMENT_RENDER_NATIVE = "Native";

}
