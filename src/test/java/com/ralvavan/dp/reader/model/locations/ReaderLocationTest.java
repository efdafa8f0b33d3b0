/*
 * Round-trips reader locations through encode and decode, checking that each comes back as the
 * subclass of its type with the same place, and that a typeless or scheme-less string decodes as
 * expected.
 */
package com.ralvavan.dp.reader.model.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReaderLocationTest
{
    @Test
    public void encodedLocationsDecodeToTheirTypeAndPlace()
    {
        ReaderLocation page = ReaderLocation.createReaderLocation(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
        page.setLocation("2/5/10");
        // Reassigning page keeps only the decoded copy, so the assertions below test decode, not
        // the object setLocation filled.
        page = ReaderLocation.decode(page.encode());
        assertTrue(page instanceof PagePositionLocation);
        // Passes only if PagePositionLocation equality compares the three numbers rather than
        // identity.
        assertEquals(new PagePositionLocation(2, 5, 10), page);
        assertEquals("2/5/10", ((PagePositionLocation) page).getPath());

        // Anchor, scene and element locations hold a plain string, so one loop covers them with
        // ids like "id-" plus the type.
        for (int type : new int[] { ReaderLocation.LOCATION_TYPE_ANCHOR, ReaderLocation.LOCATION_TYPE_SCENE, ReaderLocation.LOCATION_TYPE_ELEMENT })
        {
            ReaderLocation location = ReaderLocation.createReaderLocation(type);
            location.setLocation("id-" + type);
            ReaderLocation decoded = ReaderLocation.decode(location.encode());
            assertEquals(location.getClass(), decoded.getClass());
            assertEquals(type, decoded.getLocationType());
            assertEquals("id-" + type, decoded.getLocation());
        }
    }

    @Test
    public void anArticleLocationKeepsItsNumberThroughEncoding()
    {
        ReaderLocation article = ReaderLocation.decode(new ArticleLocation("abc").encode());
        // Re-encoding the decoded article must give back the exact string, scheme included.
        assertEquals("readerLocation://4/abc", article.encode());
        assertEquals("abc", ((ArticleLocation) article).getArticleNumber());
        assertNotEquals(new ArticleLocation("1"), new ArticleLocation("2"));
    }

    @Test
    public void anEmptyTypeGivesAPagePositionWithoutSections()
    {
        // The type slot between the scheme and the path is empty here.
        ReaderLocation location = ReaderLocation.decode("readerLocation:///3/4/5");
        assertEquals(ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION, location.getLocationType());
        assertEquals(new PagePositionLocation(3, 4, 5), location);
        // A string without the readerLocation scheme decodes to null rather than throwing.
        assertNull(ReaderLocation.decode("page/3/4/5"));
    }
}
