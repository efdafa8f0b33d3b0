package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class StoreKitDeepLinkUtils {
    /**
     * Sets the detail item id extra on the intent from the given query parameter of the link.
     *
     * @param intent  intent receiving the item id
     * @param link    deep link to read from
     * @param idParam Parameter type, for example "id" or "issue_id"
     * @return TRUE: parameter found and set; FALSE: nothing
     */
    public static boolean setDetailIntentParamFromLink(Intent intent, Uri link, String idParam) {
        boolean searchedValue;

        // The value comes back decoded, or null when absent. An empty value such as "issue_id=" is
        // treated the same as a missing one.
        String queryParameter = link.getQueryParameter(idParam);

        if (TextUtils.isEmpty(queryParameter)) {
            searchedValue = false;
            // The exception is only printed, never thrown, so callers continue with the intent
            // unchanged.
            new RuntimeException("Query parameter " + idParam + " not found").printStackTrace();
        } else {
            intent.putExtra("EXTRA_ITEM_ID", queryParameter);
            searchedValue = true;
        }
        return searchedValue;
    }

    /**
     * Returns null or an empty string when the parameter is missing, and callers must accept
     * either.
     */
    public static String getIntentParamFromUrl(String param, Uri link) {
        String queryParameter = link.getQueryParameter(param);
        if (TextUtils.isEmpty(queryParameter))
            new RuntimeException("Query parameter " + param + " not found").printStackTrace();
        return queryParameter;
    }

    /**
     * Only checks for a data uri with a host; the scheme is not checked here.
     */
    public static boolean hasDeepLinkParams(Intent intent) {
        Uri link = intent.getData();
        return link != null && !TextUtils.isEmpty(link.getHost());
    }
}
