package com.ralvavan.storekit.activity;

import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;

/**
 * "See all" of a store element: the detail screen of the issue, title, category or store model the
 * element references (EXTRA_ITEM_ID, EXTRA_ITEM_CLASS), which lists all its items.
 */
public class SeeAllActivity extends StoreKitDetailActivity {
}
