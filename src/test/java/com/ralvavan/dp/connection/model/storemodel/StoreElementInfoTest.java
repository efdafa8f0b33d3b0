/*
 * Checks that StoreElementInfo, built from a JSON dictionary, exposes its id, sticky flag, heights
 * and content size converted from dips to pixels, its image list and its extra fields. It also
 * checks that the string forms of the list and the map parse back to equal values. setUp fills the
 * Pixels cache before any parse. That way, the sizes read from the object and the expected
 * convertDipsToPixels values use the same display metrics. The second test runs with the sw600dp
 * qualifier to reach the tablet branch of the height choice.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.JSONUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoreElementInfoTest {

    private static final String ELEMENT_JSON = "{\"id\":\"e1\",\"sticky\":true,\"heights\":{\"phone\":100,\"tablet\":300},"
            + "\"extraFields\":{\"link\":\"a\",\"sizes\":[1,2.5]},\"images\":[\"i1\",\"i2\"],\"content\":{\"width\":10,\"height\":20}}";

    private Context _context;

    @Before
    public void setUp() {
        _context = RuntimeEnvironment.getApplication();
        Pixels.initCache(_context.getResources().getDisplayMetrics());
    }

    private StoreElementInfo parse(String json) {
        // The empty braces make an anonymous subclass, so the constructor is reached through a
        // subclass instance.
        return new StoreElementInfo(_context, JSONUtils.dictionaryWithJSONString(json)) {
        };
    }

    @Test
    public void elementFromServerJsonKeepsNestedFieldsReadableAgain() {
        StoreElementInfo info = parse(ELEMENT_JSON);

        assertEquals("e1", info.getId());
        assertTrue(info.isSticky());
        // Without tablet qualifiers the phone entry of the heights map is used: 100 dp, converted
        // with the cached density.
        assertEquals(Pixels.convertDipsToPixels(100), info.getHeight());
        assertEquals(Pixels.convertDipsToPixels(10), info.getContent().getWidth());
        assertEquals(Pixels.convertDipsToPixels(20), info.getContent().getHeight());
        assertEquals(Arrays.asList("i1", "i2"), info.getImages());
        // The string forms, kept in the database, parse back to the same values.
        assertEquals(info.getImages(), JSONUtils.createListFromJsonArray(info.getImagesString()));
        HashMap<String, Object> extraFields = info.getExtraFields();
        // The equality holds only if the parser keeps 1 as an Integer and 2.5 as a Double, as the
        // boxed values of asList(1, 2.5) are.
        assertEquals(Arrays.<Object>asList(1, 2.5), extraFields.get("sizes"));
        assertEquals(extraFields, JSONUtils.dictionaryWithJSONString(info.getExtraFieldsString()));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTakesTabletHeightAndSingleHeightIsFallback() {
        // Under sw600dp the tablet entry (300 dp) replaces the phone one. A dictionary with only a
        // plain height key (40) still yields that height.
        assertEquals(Pixels.convertDipsToPixels(300), parse(ELEMENT_JSON).getHeight());
        assertEquals(Pixels.convertDipsToPixels(40), parse("{\"height\":40}").getHeight());
    }
}
