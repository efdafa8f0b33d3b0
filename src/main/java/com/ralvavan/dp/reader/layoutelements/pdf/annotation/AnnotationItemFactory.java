/*
 * Builds a list item for an annotation by resolving its page-position location to a page of the
 * document. It then picks one preview image for the annotated page out of the spread's paths and
 * derives a display caption. Returns null when the document has no such page.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.Arrays;

public class AnnotationItemFactory {

    public static AnnotationItem create(Context context, AVEDocument doc, final IAnnotation annotation) {
        AnnotationItem item = null;
        // The cast requires a PagePositionLocation; any other location type throws
        // ClassCastException.
        PagePositionLocation loc = (PagePositionLocation) annotation.getLocation();
        // The internal location supplies the section, spread and page indexes and is the location
        // stored in the item.
        loc = loc.getInternalLocation();
        Page page = doc.getPage(context, loc.getNumSection(), loc.getNumSpread());
        if (page != null) {
            String previewPath = page.getThumbnailFilePath();
            String[] paths = null;
            if (previewPath != null) {
                // A thumbnail path may join one path per page of the spread with ';'.
                paths = previewPath.split(";");

                if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";")) {
                    // Picks the entry for the annotated page, e.g. "a.png;b.png" with page 1 gives
                    // "b.png"; "a.png;" splits to one entry, so it falls to paths[0]; otherwise
                    // the joined string is kept.
                    if (loc.getNumPage() < paths.length) {
                        previewPath = paths[loc.getNumPage()];
                    } else if (paths.length == 1) {
                        previewPath = paths[0];
                    }
                }
            } else {
                // With no thumbnail, the preview path is used whole, though its split parts still
                // fill the spread list.
                previewPath = page.getPreviewFilePath();
                if (previewPath != null) {
                    paths = previewPath.split(";");
                }
            }
            String pageNumber = SpreadHelper.getPageCaptionForDisplay(page, loc.getNumPage());
            // With no caption, falls back to the numeric page index as text.
            if (TextUtils.isEmpty(pageNumber)) {
                pageNumber = Integer.toString(SpreadHelper.getPageIndex(page, loc.getNumPage()));
            }

            item = new AnnotationItem(previewPath, pageNumber, loc, paths == null ? null : Arrays.asList(paths), annotation);
        }
        return item;
    }
}
