package com.ralvavan.storekit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.view.StoreModelUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen sizes, cover ratios, blurring, palette theming and sharing for the StoreKit views.
 */
public class StoreKitViewUtil {

    /** Width / height of a cover when the metadata gives no dimensions (portrait 3:4) */
    public static final float DEFAULT_RATIO = 0.75f;

    public static final String PHYSICAL_DATA_KEY = "physicalData";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";

    /** Kinds of item given to shareByViewType */
    public static final int SHARE_APPLICATION_TYPE = 0;
    public static final int SHARE_ISSUE_TYPE = 1;

    private static final int DEFAULT_BLUR_RADIUS = 12;

    /**
     * Part of the screen width, in dips, rounded down to a multiple of step so that image sizes
     * repeat and their cached URLs can be reused. Example: 1080 px at density 1, margin 0, 30
     * percent, step 10 gives 320.
     *
     * @param step    rounding step in dips (1 or less: no rounding)
     * @param percent part of the width, in percent
     * @param margin  pixels taken off the screen width first
     */
    public static int getPercentScreen(Context context, int step, int percent, int margin) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dips = (int) ((metrics.widthPixels - margin) / metrics.density * percent / 100);
        return step > 1 ? dips - dips % step : dips;
    }

    /**
     * Width / height of the covers, from the metadata physicalData width and height; DEFAULT_RATIO
     * when they are missing or not positive.
     */
    public static float getRatioDimensions(@Nullable HashMap<String, Object> metadata) {
        Object physicalData = metadata != null ? metadata.get(PHYSICAL_DATA_KEY) : null;
        if (physicalData instanceof Map) {
            float width = toFloat(((Map) physicalData).get(WIDTH_KEY));
            float height = toFloat(((Map) physicalData).get(HEIGHT_KEY));
            if (width > 0 && height > 0) {
                return width / height;
            }
        }
        return DEFAULT_RATIO;
    }

    private static float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        try {
            return value != null ? Float.parseFloat(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Height in dips read from the metadata heights, as for the store elements.
     */
    public static int parseHeights(Context context, HashMap<String, Object> metadata) {
        return StoreModelUtils.parseHeights(context, metadata);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static CloseableReference<Bitmap> postProcessorActionBlur(Context context, Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        return postProcessorActionBlur(context, sourceBitmap, bitmapFactory, DEFAULT_BLUR_RADIUS);
    }

    /**
     * Draws a blurred copy of the source into a new bitmap of the same size. The caller owns the
     * returned reference; null when blurring failed.
     */
    public static CloseableReference<Bitmap> postProcessorActionBlur(Context context, Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory, int radius) {
        CloseableReference<Bitmap> bitmapRef = null;
        try {
            bitmapRef = bitmapFactory.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            BitmapUtils.fastblur(context, sourceBitmap, bitmapRef.get(), radius);
            return CloseableReference.cloneOrNull(bitmapRef);
        } catch (Exception e) {
            Log.d("StoreKitViewUtil", "Exception while blurring bitmap");
            e.printStackTrace();
        } finally {
            CloseableReference.closeSafely(bitmapRef);
        }
        return null;
    }

    /**
     * Stores the palette colours in the palette of the host (a StoreKitPaletteInterface) and tells
     * its listeners. Dark falls back from dark muted to dark vibrant to the primary dark colour,
     * light from light muted to light vibrant to the primary colour.
     */
    public static void changeTheme(Context context, @Nullable Palette palette) {
        if (context instanceof StoreKitPalette.StoreKitPaletteInterface) {
            StoreKitPalette storeKitPalette = ((StoreKitPalette.StoreKitPaletteInterface) context).getStoreKitPalette();
            if (palette != null) {
                int dark = context.getResources().getColor(R.color.app_solid_primary_dark_color);
                storeKitPalette.setDarkColor(palette.getDarkMutedColor(palette.getDarkVibrantColor(dark)));
                int light = context.getResources().getColor(R.color.app_solid_primary_color);
                storeKitPalette.setLightColor(palette.getLightMutedColor(palette.getLightVibrantColor(light)));
            }
            storeKitPalette.notifyPaletteListener(palette);
        }
    }

    public static void shareIssueType(Activity activity, Issue issue) {
        shareByViewType(activity, issue.getName(), SHARE_ISSUE_TYPE, getIssueSharingUrl(issue.getId()));
    }

    public static void shareIssueType(Activity activity, String issueId) {
        shareByViewType(activity, null, SHARE_ISSUE_TYPE, getIssueSharingUrl(issueId));
    }

    /**
     * The issue link is the sharing base URL with the issue id as issue_id parameter, which the
     * deep link handler reads back.
     */
    private static String getIssueSharingUrl(String issueId) {
        String baseUrl = StoreKitApplication.getInstance().getIssueSocialSharingUrl();
        return Uri.parse(baseUrl).buildUpon().appendQueryParameter(StoreKitDeepLinkHandler.SOCIAL_SHARING_ISSUE_ID_PARAM_KEY, issueId).build().toString();
    }

    /**
     * Opens the system share sheet with the url as text, after the subject when there is one.
     *
     * @param viewType kind of item shared: SHARE_APPLICATION_TYPE or SHARE_ISSUE_TYPE
     */
    public static void shareByViewType(Activity activity, @Nullable String subject, int viewType, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(subject) ? url : subject + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
