package com.ralvavan.utils.view;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;

import java.util.Map;

public class StoreModelUtils {

    /**
     * The height in dips of a store element for this device: from "heights", a map with a
     * "phone" and a "tablet" entry, or else from "height"; 0 when neither is given.
     */
    @SuppressWarnings("unchecked")
    public static int parseHeights(Context context, Map<String, ?> storeElementInfo) {
        Object heights = storeElementInfo.get("heights");
        if (heights instanceof Map) {
            String deviceKey = DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE ? "phone" : "tablet";
            return CollectionsUtils.optIntFromMap((Map<String, ?>) heights, deviceKey, 0);
        }
        return CollectionsUtils.optIntFromMap(storeElementInfo, "height", 0);
    }
}
