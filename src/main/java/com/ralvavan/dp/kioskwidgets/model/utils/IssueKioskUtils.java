/*
 * Static helpers for an issue's sources: building the download ids and paths used with
 * ZaveDownloadManager, scoring each source against the device's density, size class and diagonal
 * to pick the best one, and turning that source's image list into cover URLs through CoverManager.
 * bindIssue rebuilds each source's download flags and progress from ZaveDownloadManager state, and
 * asyncBindIssue runs it off the main thread, notifying each issue's observers on the main thread
 * once it is bound. The measured screen diagonal is cached in a static field shared by every call
 * to getBestSource.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class IssueKioskUtils {

    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_COMPLETED = 100;

    /**
     * -1 means the diagonal has not been measured yet; getBestSource fills it on first use and
     * reuses it for the rest of the process.
     */
    public static float _deviceDiagonalInches = -1;

    @NonNull
    public static String getZaveId(Issue issue, String sourceId) {
        // Format is underscore, issue id, underscore, source id; issue "42" with source "7" gives
        // "_42_7".
        return "_" + issue.getId() + "_" + sourceId;
    }

    @NonNull
    public static String getIssueIdFromZaveId(String zaveId) {
        // Returns null for an empty id or one with no underscore.
        String res = null;
        if (!TextUtils.isEmpty(zaveId)) {
            int firstCharPosition = zaveId.indexOf('_');
            if (firstCharPosition >= 0) {
                int secondCharPosition = zaveId.indexOf('_', firstCharPosition + 1);
                // The id is the text between the first and the next underscore: for "_42_7" the
                // positions are 0 and 3, so substring(1, 3) yields "42".
                res = zaveId.substring(firstCharPosition + 1, secondCharPosition);
            }
        }

        return res;
    }

    @NonNull
    public static String getZavePath(@NonNull Context context, @NonNull IssueKiosk issue, @NonNull String sourceId, boolean checkLegacyFolder) {
        // The legacy id is the bare issue id, with "-preview" appended when this source is a
        // PREVIEW source.
        String legacyZaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
        String legacyZavePath = KioskConstants.buildLegacyIssueFilePath(context, legacyZaveId);
        String zavePath = KioskConstants.buildIssueFilePath(context, getZaveId(issue, sourceId));

        boolean isLegacyZaveDownloaded = false;

        // When the flag is false the legacy download is never looked up and the new-layout path is
        // always returned.
        if (checkLegacyFolder) {
            isLegacyZaveDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(legacyZaveId, legacyZavePath);
        }

        return isLegacyZaveDownloaded ? legacyZavePath : zavePath;
    }

    @Nullable
    public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType) {
        // UNKNOW requests no particular format, so the scorer ranks formats by their enum order
        // instead.
        return getBestSource(context, issueKiosk, sourceType, SourceInfo.SourceFormatType.UNKNOW);
    }

    @Nullable
    public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType,
                                            @NonNull SourceInfo.SourceFormatType sourceFormat) {

        SourceInfo.SourceScreenDensity targetDensity;
        SourceInfo.SourceScreenSize targetSize;
        float targetDiagonal;

        String densityString = ConnectionHelper.getDeviceDensity(context);
        if (densityString.contentEquals("ldpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.LDPI;
        } else if (densityString.contentEquals("mdpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.MDPI;
        } else if (densityString.contentEquals("hdpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.HDPI;
        } else {
            // Any density string other than ldpi, mdpi or hdpi maps to XHDPI.
            targetDensity = SourceInfo.SourceScreenDensity.XHDPI;
        }

        String sizeString = ConnectionHelper.getDeviceSizeType(context);
        if (sizeString.contentEquals("small")) {
            targetSize = SourceInfo.SourceScreenSize.SMALL;
        } else if (sizeString.contentEquals("normal")) {
            targetSize = SourceInfo.SourceScreenSize.NORMAL;
        } else if (sizeString.contentEquals("large")) {
            targetSize = SourceInfo.SourceScreenSize.LARGE;
        } else if (sizeString.contentEquals("xlarge")) {
            targetSize = SourceInfo.SourceScreenSize.XLARGE;
        } else {
            // Any size string not listed above maps to XXLARGE.
            targetSize = SourceInfo.SourceScreenSize.XXLARGE;
        }

        if (_deviceDiagonalInches == -1) {
            _deviceDiagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
        }
        targetDiagonal = _deviceDiagonalInches;

        // Starting at 0 means a source scoring 0 or less is never picked, and the strict
        // comparison keeps the first of equal scores in the map's iteration order.
        int bestScore = 0;
        SourceKiosk sourceFound = null;
        Collection<SourceKiosk> sks = issueKiosk.getSourcesKiosk().values();

        for (SourceKiosk sk : sks) {
            int currentScore = evaluateSourceMatchingScore(sk, sourceType, sourceFormat, targetDiagonal, targetSize, targetDensity, null);
            if (currentScore > bestScore) {
                bestScore = currentScore;
                sourceFound = sk;
            }
        }

        // The loop ranks sources of every type, so when the top score belongs to a source of
        // another type the method returns null instead.
        if (sourceFound == null) {
            sourceFound = null;
        } else if (sourceFound.getType() != sourceType) {
            sourceFound = null;
        }

        return sourceFound;
    }

    /**
     * Builds an additive score whose tiers shrink by priority: type match 9,000,000, format up to
     * 900,000, diagonal and size class about 9,000 each, density up to 900, resolution 40 to 60,
     * kind 1 or 2. Float terms are added with compound assignment, so each sum is truncated to
     * int.
     */
    private static int evaluateSourceMatchingScore(@NonNull Source source, @NonNull SourceInfo.SourceType targetType,
                                                   @NonNull SourceInfo.SourceFormatType targetFormatType,
                                                   float targetDiagonal, @NonNull SourceInfo.SourceScreenSize targetScreenSize,
                                                   @NonNull SourceInfo.SourceScreenDensity targetScreenDensity,
                                                   @Nullable SourceInfo.SourceKind targetKind) {
        int res = 0;

//
// Priority #1 : source type
//
        if (source.getType() == targetType) {
            res += 9000000;
        }

//
// Priority #2 : source format type
//
        if (targetFormatType == SourceInfo.SourceFormatType.UNKNOW) {
            // Without a requested format, earlier enum constants score higher: ordinal 0 adds
            // 800,000, ordinal 1 adds 700,000, and so on.
            res += 800000 - 100000 * source.getFormatType().ordinal();
        } else if (source.getFormatType() == targetFormatType) {
            res += 900000;
        }

//
// Priority #3 : source screen diagonal (ScreenDiagonal)
//
        if (source.getScreenDiagonal() == targetDiagonal) {
            res += 9000;
        } else if (targetDiagonal < source.getScreenDiagonal()) {
            res += 8000 - 500 * (source.getScreenDiagonal() - targetDiagonal);
        } else {
            res += 8000 - 1000 * (targetDiagonal - source.getScreenDiagonal());
        }

//
// Priority #4 : source screen size
//
        if (source.getScreenSize() == targetScreenSize) {
            res += 9000;
        } else if ((targetScreenSize == SourceInfo.SourceScreenSize.NORMAL) && (source.getScreenSize() == SourceInfo.SourceScreenSize.SMALL)) {
            res += 8000;
        } else if ((targetScreenSize == SourceInfo.SourceScreenSize.SMALL) && (source.getScreenSize() == SourceInfo.SourceScreenSize.NORMAL)) {
            res += 8000;
        } else {
            if (targetScreenSize.ordinal() < source.getScreenSize().ordinal()) {
                res += 8000 - (source.getScreenSize().ordinal() - targetScreenSize.ordinal()) * 1000;
            } else {
                res += 8000 - (5 - targetScreenSize.ordinal() + (targetScreenSize.ordinal() - source.getScreenSize().ordinal())) * 1000;
            }
        }

//
// Priority #5 : screen density
//
        if (targetScreenDensity.ordinal() <= source.getScreenDensity().ordinal()) {
            res += 900 - (source.getScreenDensity().ordinal() - targetScreenDensity.ordinal()) * 100;
        } else {
            res += 900 - (4 - targetScreenDensity.ordinal() + (targetScreenDensity.ordinal() - source.getScreenDensity().ordinal())) * 100;
        }

//
// Priority#6 : screen resolution
//
        if (TextUtils.isEmpty(source.getResolution()) || source.getResolution().contentEquals("0x0")) {
            res += 50;

        } else if (source.getResolution().contentEquals("1136x640")) {
            res += 40;
        } else {
            res += 60;
        }

//
// Priority#7 : source kind (multi, mono, web)
// if a desired kind is defined, try to select it
// Else, select multi, if multi is available
//
        if ((targetKind != null) && (targetKind == source.getKind())) {
            res += 2;
        } else if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
            res += 1;
        }
        return res;
    }

    public static String getIssueState(@NonNull Context context, @NonNull Issue issue, SourceKiosk source) {
        // For an acquired issue the source must be non-null; for one not acquired the price string
        // is shown and the source is not used.
        if (issue.isAcquired()) {
            if (source.isReadable()) {
                return context.getResources().getString(R.string.read);
            } else {
                return context.getResources().getString(R.string.download);
            }
        } else {
            return issue.getPrice();
        }
    }
    
    public static boolean isDownloading(SourceKiosk sourceKiosk) {
        // Null-safe, unlike isDownloaded and isDownloadable, which dereference the source
        // directly.
        return sourceKiosk != null && sourceKiosk.isDownloading();
    }

    public static boolean isDownloaded(SourceKiosk sourceKiosk) {
        // Downloaded requires being idle, readable and at exactly 100 percent global progress.
        return !sourceKiosk.isDownloading() && sourceKiosk.isReadable() && sourceKiosk.getGlobalDownloadProgress() == 100;
    }

    public static boolean isDownloadable(SourceKiosk sourceKiosk) {
        // For progress within 0 to 100, this holds exactly for the idle sources that isDownloaded
        // rejects: either unreadable, or readable but below 100.
        return (!sourceKiosk.isDownloading() && !sourceKiosk.isReadable()) || (!sourceKiosk.isDownloading() && sourceKiosk.isReadable() && sourceKiosk.getGlobalDownloadProgress() < 100);
    }

    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(@NonNull Context context, @NonNull String pictureId, @NonNull Point coverSize, @NonNull ConnectionHelper.KyashuOperation operation) {
        // Returns both a URL looked up in the CoverManager cache and a freshly built URL for the
        // same picture, wrapped in a CoverURL.
        String cacheCoverURL = CoverManager.getInstance(context).getImageURLFromCache(coverSize, pictureId, null);

        List<String> ids = new ArrayList<>();
        ids.add(pictureId);
        String coverUrl = CoverManager.getInstance(context).getImageURL(coverSize, ids, null, operation);
        return new CoverURL(cacheCoverURL, coverUrl);
    }

    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(@NonNull Context context, @NonNull String pictureId, @NonNull Point coverSize) {
        // Defaults the image operation to FILL.
        return getIssuePreviewUrlsCachedAndNotCached(context, pictureId, coverSize, ConnectionHelper.KyashuOperation.FILL);
    }

    @NonNull
    public static CoverURL getCoverURLFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull Point coverSize) {
        // Both the cached and the fresh URL use the same identifier list and the issue's version.
        List<String> coverIdentifierList = getCoverIdentifierFromBestSource(context, issueKiosk);
        String version = issueKiosk.getVersion();
        String cacheURL = CoverManager.getInstance(context).getImageURLFromCache(coverSize, coverIdentifierList, version);
        String coverURL = CoverManager.getInstance(context).getImageURL(coverSize, coverIdentifierList, version);
        return new CoverURL(cacheURL, coverURL);
    }

    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk) {
        return getCoverIdentifierFromBestSource(context, issueKiosk, true);
    }

    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, boolean checkBestSource) {
        List<String> coverIdentifierList = new ArrayList<>();
        // UNKNOW lets the best-source search accept any format.
        SourceInfo.SourceFormatType type = SourceInfo.SourceFormatType.UNKNOW;

        if (checkBestSource) {
            SourceKiosk bestSource = getBestSource(context, issueKiosk, SourceInfo.SourceType.CONTENT, type);

            if (bestSource != null && bestSource.getImageList() != null && !bestSource.getImageList().isEmpty()) {
                coverIdentifierList.addAll(bestSource.getImageList());
            }
        }

        // Falls back to the issue's own cover id list, then to its single cover id; the result may
        // still be empty if neither is set.
        if (coverIdentifierList.isEmpty()) {
            if (issueKiosk.getCoverIds() != null && issueKiosk.getCoverIds().size() > 0) {
                coverIdentifierList.addAll(issueKiosk.getCoverIds());
            } else if (!TextUtils.isEmpty(issueKiosk.getCoverId())) {
                coverIdentifierList.add(issueKiosk.getCoverId());
            }
        }

        return coverIdentifierList;
    }

    public static void bindIssue(final Context context, @Nullable final IssueKiosk issue) {

        if (issue != null) {
            // Iterates over a copy of the source map's values rather than the live view.
            Collection<SourceKiosk> sources = new ArrayList<>(issue.getSourcesKiosk().values());

            for (SourceKiosk currentSource : sources) {

                String currentZaveId = getZaveId(issue, currentSource.getId());

                // Every flag is reset first, so state from an earlier bind cannot survive when the
                // download manager no longer reports it.
                currentSource.setDownloadStarted(false);
                currentSource.setDownloading(false);
                currentSource.setDownloaded(false);
                currentSource.setDownloadCancelling(false);
                currentSource.setGlobalDownloadProgress(0);
                currentSource.setFirstPartDownloadProgress(0);
                currentSource.setReadable(false);

                boolean isReadable = ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(currentZaveId);
                if (isReadable) {
                    currentSource.setFirstPartDownloadProgress(100);
                    currentSource.setReadable(true);
                }

                // A completed download also implies a readable first part, so both progress values
                // are forced to 100.
                boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(currentZaveId);
                if (isDownloaded) {
                    currentSource.setDownloaded(true);
                    currentSource.setReadable(true);
                    currentSource.setFirstPartDownloadProgress(100);
                    currentSource.setGlobalDownloadProgress(100);
                }

                // A running task is checked last, so its live progress replaces the values set by
                // the checks above, and -1 from the manager is stored as 0.
                final Task<?, ?, ?> task = ZaveDownloadManager.getInstance(context).getTaskFromZaveId(currentZaveId);
                if (task != null) {
                    currentSource.setDownloadStarted(true);
                    currentSource.setDownloading(true);
                    currentSource.setDownloadCancelling(false);

                    int taskGlobalProgress = ZaveDownloadManager.getInstance(context).getGlobalProgress(currentZaveId);
                    if (taskGlobalProgress == -1) {
                        taskGlobalProgress = 0;
                    }

                    currentSource.setGlobalDownloadProgress(taskGlobalProgress);

                    int taskFirstPartProgress = ZaveDownloadManager.getInstance(context).getFirstPartProgress(currentZaveId);
                    if (taskFirstPartProgress == -1) {
                        taskFirstPartProgress = 0;
                    }

                    currentSource.setFirstPartDownloadProgress(taskFirstPartProgress);
                }
            }

            // Legacy files are only looked for on sources that the checks above left at zero
            // global progress: the content source under the bare issue id, the preview source
            // under the id plus "-preview".
            if (IssueManagerImpl.CHECK_LEGACY_FOLDER) {
                SourceKiosk contentSource = issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);
                SourceKiosk previewSource = issue.getSourceKiosk(SourceInfo.SourceType.PREVIEW);

                if (contentSource != null && contentSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId(),
                            KioskConstants.buildLegacyIssueFilePath(context, issue.getId()));

                    if (isDownloaded) {
                        contentSource.setDownloaded(true);
                        contentSource.setReadable(true);
                        contentSource.setFirstPartDownloadProgress(100);
                        contentSource.setGlobalDownloadProgress(100);
                    }
                }

                if (previewSource != null && previewSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId() + "-preview",
                            KioskConstants.buildLegacyIssueFilePath(context, issue.getId() + "-preview"));

                    if (isDownloaded) {
                        previewSource.setDownloaded(true);
                        previewSource.setReadable(true);
                        previewSource.setFirstPartDownloadProgress(100);
                        previewSource.setGlobalDownloadProgress(100);
                    }
                }
            }
        }
    }

    public static void asyncBindIssue(final Context context, @Nullable IssueKiosk issue) {
        if (issue != null) {
            // A null issue is ignored; otherwise it is bound as a one-element list.
            asyncBindIssue(context, Arrays.asList(issue));
        }
    }

    public static void asyncBindIssue(final Context context, @Nullable final List<IssueKiosk> issueKioskList) {

        // Binding runs on the AsyncTask background thread, while onProgressUpdate runs on the main
        // thread, so observers are notified there one issue at a time as each finishes.
        new AsyncTask<Void, IssueKiosk, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (issueKioskList != null) {
                    // Copies the list so the loop works on a snapshot of the issues given.
                    List<IssueKiosk> issues = new ArrayList<>(issueKioskList);
                    for (IssueKiosk currentIssue : issues) {
                        bindIssue(context, currentIssue);
                        publishProgress(currentIssue);
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(IssueKiosk... values) {
                super.onProgressUpdate(values);

                // publishProgress is called with a single issue, so only the first value needs
                // handling.
                values[0].notifyObservers();
            }
        }.execute();
    }
}
