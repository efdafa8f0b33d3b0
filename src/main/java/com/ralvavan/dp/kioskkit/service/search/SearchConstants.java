package com.ralvavan.dp.kioskkit.service.search;

/**
 * Metadata keys whose text values the local searches look into.
 */
public final class SearchConstants {

    public static final String[] METADATA_WANTED = {"subtitle", "keywords"};

    private SearchConstants() {
    }
}
