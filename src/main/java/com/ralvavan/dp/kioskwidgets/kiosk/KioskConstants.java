/*
 * Holds three directory paths in static fields, filled lazily from a Context: each build method
 * calls the matching init while its field is still null. The init methods also create the folders.
 * COVERS_DIR ends with a separator and the two issue paths do not, so the builders join them
 * differently.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

/**
 * Folders of the kiosk: issues are unpacked in files/issues/&lt;zave id&gt;, earlier versions
 * unpacked them in files/&lt;issue id&gt; (the legacy folder), covers are kept in cache/covers.
 */
public class KioskConstants {

    public static String ISSUES_DIR;
    public static String LEGACY_ISSUES_DIR;
    public static String COVERS_DIR;

    public static void initPathDir(Context context) {
        LEGACY_ISSUES_DIR = context.getFilesDir().getAbsolutePath();
        File issues = new File(LEGACY_ISSUES_DIR, "issues");
        issues.mkdirs();
        ISSUES_DIR = issues.getAbsolutePath();
    }

    public static void initCoversDir(Context context) {
        File covers = new File(context.getCacheDir(), "covers");
        covers.mkdirs();
        COVERS_DIR = covers.getAbsolutePath() + File.separator;
    }

    public static String buildIssueFilePath(Context context, String zaveId) {
        if (ISSUES_DIR == null) {
            // initPathDir sets both issue paths, so calling either builder first fills the other
            // path too.
            initPathDir(context);
        }
        return ISSUES_DIR + File.separator + zaveId;
    }

    public static String buildLegacyIssueFilePath(Context context, String issueId) {
        if (LEGACY_ISSUES_DIR == null) {
            initPathDir(context);
        }
        return LEGACY_ISSUES_DIR + File.separator + issueId;
    }

    public static String buildCoverFilePath(Context context, String fileName) {
        if (COVERS_DIR == null) {
            initCoversDir(context);
        }
        return COVERS_DIR + fileName;
    }
}
