/*
 * Builds the JSON string an annotation keeps about where it was made, from the reader view's
 * document title and, when a layout container is current, its page caption.
 */
package com.ralvavan.dp.reader.annotations;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.SpreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationsUtils {

    /**
     * What an annotation keeps of where it was made: {"title": document title, "page": caption}.
     */
    public static String createMetadata(ReaderView readerView) {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("title", readerView.getAVEDocument().getDocTitle());
            // With no current layout container the metadata holds only the title, so "page" is
            // absent rather than null.
            if (readerView.getCurrentLayoutContainer() != null) {
                metadata.put("page", SpreadHelper.getPageCaptionForDisplay(readerView.getCurrentLayoutContainer().getPageModel()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metadata.toString();
    }
}
