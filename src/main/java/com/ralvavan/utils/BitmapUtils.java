package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes an image file, through the decrypting stream of InputStreamFactory when the file is
     * not a plain image; a path that is no file is read from the assets. Null when nothing can be
     * decoded.
     */
    public static Bitmap decodeDecryptBitmapFromFileOrAsset(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream inputStream = null;
        try {
            if (new File(path).isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    return bitmap;
                }
                inputStream = InputStreamFactory.getInstance().createInputStream(path);
            } else {
                inputStream = context.getAssets().open(path);
            }
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Writes into target (same size as source, mutable) the source blurred by three box-blur
     * passes of the radius in each direction, which comes close to a gaussian blur.
     */
    public static void fastblur(Context context, Bitmap source, Bitmap target, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            blurRowsTransposed(pixels, transposed, width, height, radius);
            blurRowsTransposed(transposed, pixels, height, width, radius);
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel of each row of src (width x height) over radius pixels on both sides,
     * edges repeated, and writes the rows as columns of dst (height x width).
     */
    private static void blurRowsTransposed(int[] src, int[] dst, int width, int height, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, src[row + Math.min(width - 1, Math.max(i, 0))], 1);
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, src[row + Math.min(x + radius + 1, width - 1)], 1);
                add(sum, src[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
