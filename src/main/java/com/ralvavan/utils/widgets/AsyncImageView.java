package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvavan.utils.greendroid.ImageProcessor;

/**
 * Image view of a remote image cached on the external storage (see ImageSDCache).
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cache identifier of an image: its URL and id, and the processor that changes it, if
     * any, since a processed image is cached apart.
     */
    public static String getBitmapIdentifier(String url, String id, ImageProcessor processor) {
        return url + "_" + id + (processor != null ? "_" + processor.getClass().getName() : "");
    }
}
