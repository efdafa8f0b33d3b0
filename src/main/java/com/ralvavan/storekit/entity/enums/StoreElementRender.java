package com.ralvavan.storekit.entity.enums;

/**
 * Render styles keyed by integer codes 0 to 5. View types are compared against these codes, not
 * ordinals, so every code must stay unique.
 */
public enum StoreElementRender {

    Card(0),
    /**
     * Item with banner
     */
    Banner(1),

    /**
     * List of item with cards
     */
    List(2),

    /**
     * List of item with pager
     */
    Pager(3),

    /**
     * Grid of items
     */
    Grid(4),

    /**
     * Native store element View
     */
    Native(5);

    private final int _type;

    StoreElementRender(int type) {
        this._type = type;
    }

    public int getTypeCode() {
        return _type;
    }

    /**
     * Falls back to Banner when no render matches the given code.
     */
    public static StoreElementRender valueOf(int typeCode) {
        for (StoreElementRender value : StoreElementRender.values()) {
            if (value._type == typeCode) {
                return value;
            }
        }

        return Banner;
    }
}
