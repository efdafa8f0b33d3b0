package com.ralvavan.framework.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class AQXMLUtils {

    /**
     * Reads an XML resource of the form
     * {@code <map><entry key="name">value</entry>...</map>}: each element with a "key" attribute
     * gives one entry, its text being the value. An unreadable file gives the entries read so far.
     */
    public static Map<String, String> getMapFromResource(Context context, int xmlResId) {
        Map<String, String> map = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int eventType;
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                String key = eventType == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "key") : null;
                if (key != null) {
                    map.put(key, parser.nextText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return map;
    }
}
