package com.ralvavan.dp.kioskkit.model.enums;

/**
 * What a category holds; stored in the Category table as its code.
 */
public enum CategoryTypeOfItems {
    CATEGORY(1),
    ISSUE(2),
    TITLE(3);

    private final int _code;

    CategoryTypeOfItems(int code) {
        _code = code;
    }

    public int getCode() {
        return _code;
    }

    /**
     * @return the type with this code, null for 0 (type not set) or an unknown code
     */
    public static CategoryTypeOfItems valueOf(int code) {
        for (CategoryTypeOfItems type : values()) {
            if (type._code == code) {
                return type;
            }
        }
        return null;
    }
}
