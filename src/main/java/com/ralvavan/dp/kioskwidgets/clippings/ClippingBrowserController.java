package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The clips of one folder. Each clip file is recorded with where it was cut from (title, issue,
 * article, page, page in spread), in preferences of its own, so the folder holds only pictures.
 */
public class ClippingBrowserController {

    private SharedPreferences _clips;

    private ClippingBrowserController(Context context, String path) {
        _clips = context.getSharedPreferences("Clippings" + path.replace(File.separatorChar, '_'), Context.MODE_PRIVATE);
    }

    public static ClippingBrowserController getControlerFormPath(Context context, String path) {
        return new ClippingBrowserController(context, path);
    }

    /**
     * The bitmap was already saved to the file by the clipping tool; only its origin is recorded.
     */
    public void createClip(File file, Bitmap bitmap, String titleId, String issueId, int articleIndex, int pageIndex, int pageIndexInSpread) {
        _clips.edit().putString(file.getName(), titleId + ";" + issueId + ";" + articleIndex + ";" + pageIndex + ";" + pageIndexInSpread).apply();
    }
}
