/*
 * Contract for a file downloader: callers register ProgressListener instances, then call
 * downloadFile, which returns when the transfer ends, and may call cancel to stop it. isCanceled
 * reports whether a cancel is pending.
 */
package com.ralvavan.framework.utils.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.IOException;

public interface IHttpDownloadUtils {

    interface ProgressListener {

        void onStart(long fileSizeInBytes);
        /**
         * complete separates a finished transfer from one that was cancelled or failed.
         */
        void onFinish(int bytesLoad, int fileSizeInBytes, boolean complete);
        void onProgress(int bytesLoad, int fileSizeInBytes, float progressPercentage);
    }

    void addProgressListener(@NonNull ProgressListener progressListener);

    void removeProgressListener(@NonNull ProgressListener progressListener);

    void cancel();

    boolean isCanceled();

    void downloadFile(@NonNull String urlString, @NonNull String saveDir, @Nullable String saveFileName) throws IOException, HttpException, HttpDownloadUtils.NotEnoughSpaceDiskException;
}
