/*
 * Downloads a URL with an HttpURLConnection GET into a file in an existing directory. The file is
 * named from the caller's argument, the Content-Disposition header, or the URL, and listeners get
 * start, throttled progress and finish. downloadFile blocks the calling thread, while cancel()
 * only sets a shared flag. That flag is checked after the response code and before each read, so a
 * cancel takes effect between chunks and does not interrupt a read that is blocked. The finally
 * block closes the streams, sends onFinish, disconnects and resets the flag so the instance can be
 * reused.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpDownloadUtils implements IHttpDownloadUtils {

    private static int BUFFER_SIZE = 4096;

    /**
     * Minimum delay in millis betwen two call of onProgress "listener method"
     */
    public int PROGRESS_REFRESH_MIN_DELAY = 500;

    private AtomicBoolean _cancel = new AtomicBoolean(false);

    /**
     * Holds the current download's connection so the finally block can disconnect it; it still
     * refers to the last connection after the call ends.
     */
    private HttpURLConnection httpConn = null;

    private CopyOnWriteArrayList<ProgressListener> _progressListeners = new CopyOnWriteArrayList<>();

    public HttpDownloadUtils() {
    }

    @Override
    public void addProgressListener(@NonNull ProgressListener listener) {
        if(listener != null) {
            _progressListeners.add(listener);
        }
    }

    @Override
    public void removeProgressListener(@NonNull ProgressListener listener) {
        if(listener != null) {
            _progressListeners.remove(listener);
        }
    }

    public void removeListener(@NonNull ProgressListener listener) {
        if(listener != null) {
            _progressListeners.remove(listener);
        }
    }

    public void performStart(long fileSizeInBytes) {
        for (ProgressListener progressListener : _progressListeners) {
            progressListener.onStart(fileSizeInBytes);
        }
    }

    public void performFinish(int bytesLoad, int fileSizeInBytes, boolean complete) {
        for (ProgressListener progressListener : _progressListeners) {
            progressListener.onFinish(bytesLoad, fileSizeInBytes, complete);
        }
    }

    public void performProgress(int bytesLoad, int fileSizeInBytes, float progressPercentage) {
        for (ProgressListener progressListener : _progressListeners) {
            progressListener.onProgress(bytesLoad, fileSizeInBytes, progressPercentage);
        }
    }

    @Override
    public void cancel() {
        _cancel.set(true);
    }

    @Override
    public boolean isCanceled() {
        return _cancel.get();
    }

    @Override
    public void downloadFile(@NonNull String urlString, @NonNull String saveDir, @Nullable String saveFileName) throws IOException, HttpException, NotEnoughSpaceDiskException {

        // A cancel made before this call drops only this download: the flag is cleared and
        // listeners get onFinish(0, -1, false).
        if (urlString == null || saveDir == null || _cancel.get()) {
            _cancel.set(false);
            performFinish(0, -1, false);
            return;
        }

        File directory = new File(saveDir);

        // This check and the URL constructor below throw before the try block, so listeners get no
        // callback for these failures.
        if(!directory.exists() || !directory.isDirectory()) {
            throw new FileNotFoundException("Directory not found: " + saveDir);
        }

        boolean complete = false;

        URL url = new URL(urlString);

        int bytesRead = 0;
        int bytesTotal = -1;

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        // buffer for read and write data to file
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("GET");
            int responseCode = httpConn.getResponseCode();

            // A cancel that arrives while waiting for the response code skips the body; the else
            // branch then returns instead of throwing.
            if (responseCode == HttpURLConnection.HTTP_OK && !_cancel.get()) {
                String disposition = httpConn.getHeaderField("Content-Disposition");
                String contentType = httpConn.getContentType();
                bytesTotal = httpConn.getContentLength();

                // extracts file name from URL
                if (TextUtils.isEmpty(saveFileName)) {
                    // When this header is present the URL is never used as a name source, even if
                    // the header has no filename; the name then falls to the timestamp default.
                    if (disposition != null) {
                        // extracts file name from Content-Disposition header if available
                        int index = disposition.indexOf("filename=");
                        // index > 0 ignores a header that begins with filename= itself; for
                        // example, attachment; filename="report.pdf" gives report.pdf once the
                        // 9-character key and the quotes are removed.
                        if (index > 0) {
                            // keeps only the last path segment of the server supplied name
                            String value = disposition.substring(index + 9).trim();
                            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                                value = value.substring(1, value.length() - 1);
                            }
                            // getName keeps only the last path segment, so a value of
                            // dir/sub/report.pdf is saved as report.pdf directly inside saveDir.
                            saveFileName = new File(value).getName();
                        }
                    } else {
                        saveFileName = urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length());
                    }
                }

                if (TextUtils.isEmpty(saveFileName)) {
                    saveFileName = "downloaded_file_" + System.currentTimeMillis();
                }

                // path of save file
                String saveFilePath = saveDir + File.separator + saveFileName;

                Log.i("HttpDownloadUtils", "Content-Type = " + contentType);
                Log.i("HttpDownloadUtils", "Content-Disposition = " + disposition);
                Log.i("HttpDownloadUtils", "Content-Length = " + bytesTotal);
                Log.i("HttpDownloadUtils", "fileName = " + saveFileName);

                float lastProgressTime = SystemClock.uptimeMillis();

                // A length of -1 (unknown) rounds to 0 MB here, so the check passes; it runs
                // before the output file is created.
                checkAvailableSpace(saveDir, bytesTotal);

                // opens input stream from the HTTP connection
                inputStream = new BufferedInputStream(httpConn.getInputStream());

                // opens an output stream to save into file
                outputStream = new BufferedOutputStream(new FileOutputStream(saveFilePath));

                performStart(bytesTotal);

                // check for cancellation before each read
                while (!_cancel.get()) {
                    int currentByteRead = inputStream.read(buffer);
                    if (currentByteRead == -1) {
                        break;
                    }

                    // write bytes to file
                    outputStream.write(buffer, 0, currentByteRead);
                    bytesRead += currentByteRead;

                    // only if total length is known
                    if (bytesTotal > 0) {
                        // For example, 2048 of 8192 bytes gives 25.0.
                        float currentBytesProgress = ((float) (bytesRead) / (float) bytesTotal) * 100;
                        long currentTime = SystemClock.uptimeMillis();

                        // Throttled to once per PROGRESS_REFRESH_MIN_DELAY milliseconds, with a
                        // final report when the last byte arrives.
                        if (lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < currentTime || bytesRead == bytesTotal)  {

                            performProgress(bytesRead, bytesTotal, currentBytesProgress);
                            lastProgressTime = SystemClock.uptimeMillis();
                        }
                    }
                }

            } else {
                if (_cancel.get()) {
                    return;
                } else {
                    throw new HttpException(responseCode);
                }
            }

            // Reached only after the success branch, since the else branch returns or throws;
            // closing here flushes the buffered bytes before complete is set.
            if (!_cancel.get()) {
                outputStream.close();
                complete = true;
            }

        } finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
            // Sent on every path out of the try, including cancel, HTTP errors and a failed space
            // check; complete is false unless the loop reached end of stream without a cancel.
            performFinish(bytesRead, bytesTotal, complete);
            if (httpConn != null) {
                httpConn.disconnect();
            }
            // Reset last, so a cancel made during this download does not carry over to the next
            // call.
            _cancel.set(false);
        }
    }

    private void checkAvailableSpace(final String dirPath, final int sizeInBytes) {
        float availableSpaceInMo = FileUtils.megabytesAvailable(dirPath);
        // Integer division rounds down, so a 1.9 MB file counts as 1 MB against the available
        // space.
        int sizeInMo = (sizeInBytes / (1024 * 1024));

        if (sizeInMo > availableSpaceInMo) {
            throw new NotEnoughSpaceDiskException();
        }
    }

    public class NotEnoughSpaceDiskException extends RuntimeException {

    }

}
