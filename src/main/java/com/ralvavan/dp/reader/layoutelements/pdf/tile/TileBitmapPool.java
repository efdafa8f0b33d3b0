package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bitmaps of tiles no longer shown, kept for the next tiles rendered.
 */
public class TileBitmapPool {
    private static final TileBitmapPool _instance = new TileBitmapPool();
    private final List<Bitmap> _free = new ArrayList<Bitmap>();

    public static TileBitmapPool getInstance() {
        return _instance;
    }

    /** A square bitmap of that side, a kept one when there is one. */
    synchronized Bitmap get(int size) {
        for (Iterator<Bitmap> it = _free.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == size && bitmap.getHeight() == size) {
                it.remove();
                return bitmap;
            }
        }
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    synchronized void put(Bitmap bitmap) {
        _free.add(bitmap);
    }

    /** Frees the kept bitmaps. */
    public synchronized void release() {
        for (Bitmap bitmap : _free) {
            bitmap.recycle();
        }
        _free.clear();
    }
}
