/*
 * Wraps a Source with the state of its local copy, which the issue manager and
 * IssueKioskUtils.bindIssue update through plain setters while views read it through getters. No
 * setter checks its argument or keeps the flags consistent with one another, so callers must set
 * related flags together, for instance downloading and downloaded.
 */
package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;

import java.io.Serializable;

/**
 * A source of an issue with the state of its zave on this device: download progress in percent and
 * flags, set by the issue manager and by IssueKioskUtils.bindIssue.
 */
public class SourceKiosk extends Source implements Serializable {

    /**
     * Fixed so that serialized instances keep reading back as long as the fields stay compatible;
     * change it only when the field layout breaks that.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Progress of the whole zave, unlike the first part below. Both start at 0 and are not
     * clamped, so the caller keeps them within 0 to 100.
     */
    private int _globalDownloadProgress;
    private int _firstPartDownloadProgress;
    private boolean _downloadCancelling;
    private boolean _downloadStarted;
    private boolean _deleting;
    private boolean _downloading;
    private boolean _readable;
    private boolean _downloaded;
    private boolean _extracting;

    /**
     * The source's issue must be set (see Source(Source)).
     */
    public SourceKiosk(Source source) {
        // Every kiosk field starts at its Java default, 0 or false, so a fresh wrapper reports no
        // download until someone sets it.
        super(source);
    }

    public int getGlobalDownloadProgress() {
        return _globalDownloadProgress;
    }

    public void setGlobalDownloadProgress(int globalDownloadProgress) {
        _globalDownloadProgress = globalDownloadProgress;
    }

    public int getFirstPartDownloadProgress() {
        return _firstPartDownloadProgress;
    }

    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        _firstPartDownloadProgress = firstPartDownloadProgress;
    }

    public boolean isDownloadCancelling() {
        return _downloadCancelling;
    }

    public void setDownloadCancelling(boolean downloadCancelling) {
        _downloadCancelling = downloadCancelling;
    }

    public boolean isDownloadStarted() {
        return _downloadStarted;
    }

    public void setDownloadStarted(boolean downloadStarted) {
        _downloadStarted = downloadStarted;
    }

    public boolean isDeleting() {
        return _deleting;
    }

    public void setDeleting(boolean deleting) {
        _deleting = deleting;
    }

    public boolean isDownloading() {
        return _downloading;
    }

    public void setDownloading(boolean downloading) {
        _downloading = downloading;
    }

    public boolean isReadable() {
        return _readable;
    }

    public void setReadable(boolean readable) {
        _readable = readable;
    }

    public boolean isDownloaded() {
        return _downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        _downloaded = downloaded;
    }

    public boolean isExtracting() {
        return _extracting;
    }

    public void setExtracting(boolean extracting) {
        _extracting = extracting;
    }
}
