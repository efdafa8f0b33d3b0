package com.ralvavan.framework.utils.fresco;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

public class FrescoUtil {

    /**
     * The bitmap held by the reference, or null when it is closed or holds no bitmap. The bitmap
     * belongs to the reference: it is valid only until the reference is closed.
     */
    public static Bitmap getBitmap(CloseableReference<? extends CloseableImage> reference) {
        if (reference != null && reference.isValid() && reference.get() instanceof CloseableBitmap) {
            return ((CloseableBitmap) reference.get()).getUnderlyingBitmap();
        }
        return null;
    }

    /**
     * A drawable over a copy of the referenced bitmap, so it stays drawable after the caller
     * closes the reference. Null when there is no bitmap.
     */
    public static BitmapDrawable createDrawable(Resources resources, CloseableReference<? extends CloseableImage> reference) {
        Bitmap bitmap = getBitmap(reference);
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDrawable(resources, bitmap.copy(config, false));
    }
}
