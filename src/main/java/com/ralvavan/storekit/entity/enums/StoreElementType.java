package com.ralvavan.storekit.entity.enums;

/**
 * Represent the type of the Store element
 */
public enum StoreElementType {

    /**
     * The element is unknown
     */
    UNKNOWN(0),

    /**
     * The element is a Store model
     */
    STORE_MODEL(1),

    /**
     * The element is a Category
     */
    CATEGORY(2),

    /**
     * The element is a featured item
     */
    FEATURED_ITEM(3),

    /**
     * The element represent a view
     */
    VIEW(4),

    /**
     * The element represent a Video
     */
    VIDEO(5),

    /**
     * The element represent a web page
     */
    HTML_WEB(6),

    TITLE(7),
    /**
     * The element is an issue
     */
    ISSUE(8);

    /**
     * Integer code matched by valueOf(int). Codes must stay unique because the first matching
     * constant is returned.
     */
    private final int _type;

    private StoreElementType(int type){
        this._type = type;
    }

    public int getTypeCode() {
        return _type;
    }

    /**
     * Falls back to UNKNOWN when no type matches the given code.
     */
    public static StoreElementType valueOf(int typeCode){
        // An unlisted code, including a negative one, maps to UNKNOWN instead of throwing.
        for (StoreElementType value : StoreElementType.values()){
            if(value._type == typeCode){
                return value;
            }
        }

        return UNKNOWN;
    }
}
