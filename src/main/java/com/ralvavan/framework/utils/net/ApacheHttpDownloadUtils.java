/*
 * Downloads a URL with an Apache HTTP GET into a file in an existing directory, and reports start,
 * throttled progress and finish to the registered listeners. downloadFile runs the transfer on the
 * calling thread, while cancel() may be called from another thread. The shared _cancel flag and
 * the volatile _httpGet let cancel abort the live request, and the read loop checks the flag
 * before each chunk. Errors raised after a cancel are swallowed, and the finally block resets the
 * flag so the instance can be reused for the next download.
 */
package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApacheHttpDownloadUtils implements IHttpDownloadUtils {

    public static int BUFFER_SIZE = 4096;

    /**
     * Minimum delay in millis between two call of onProgress "listener method"
     */
    public int PROGRESS_REFRESH_MIN_DELAY = 500;

    /**
     * Set by cancel() and read by the read loop; it is reset to false when a download starts with
     * a cancel pending and again in downloadFile's finally block.
     */
    private AtomicBoolean _cancel = new AtomicBoolean(false);
    /**
     * Volatile so that cancel() on another thread sees the request now in flight; it is null
     * between downloads.
     */
    private volatile HttpGet _httpGet = null;

    /**
     * Copy-on-write, so listeners can be added or removed while the download thread iterates over
     * them in the perform methods.
     */
    private CopyOnWriteArrayList<ProgressListener> _progressListeners = new CopyOnWriteArrayList<>();

    public ApacheHttpDownloadUtils() {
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
        // compareAndSet makes only the first of several cancel calls abort the request, until
        // downloadFile resets the flag.
        if (_cancel.compareAndSet(false, true)) {
            // abort current connection
            if (_httpGet != null) {
                // Aborting makes a blocked execute or read in downloadFile fail, and the catch
                // there ignores that failure because the flag is set.
                _httpGet.abort();
            }
        }
    }

    @Override
    public boolean isCanceled() {
        return _cancel.get();
    }

    @Override
    public void downloadFile(@NonNull String urlString, @NonNull String saveDir, @Nullable String saveFileName) throws IOException, HttpException, NotEnoughSpaceDiskException {

        // getAndSet clears a cancel made before this call, so that cancel drops only this
        // download: listeners get onFinish(0, -1, false) and the next call proceeds normally.
        if (urlString == null || saveDir == null || _cancel.getAndSet(false)) {
            performFinish(0, -1, false);
            return;
        }

        File directory = new File(saveDir);

        // This check and the URL check below throw before the try block, so no onFinish is sent
        // for a missing directory or a malformed URL.
        if(!directory.exists() || !directory.isDirectory()) {
            throw new FileNotFoundException("Directory not found: " + saveDir);
        }

        boolean complete = false;

        // validates the URL format
        new URL(urlString);

        int bytesRead = 0;
        long bytesTotal = -1;

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        // buffer for read and write data to file
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            HttpClient httpClient;

            try {
                httpClient = new DefaultHttpClient();
                _httpGet = new HttpGet(urlString);
                HttpResponse response = httpClient.execute(_httpGet);
                HttpEntity httpEntity = response.getEntity();
                int responseCode = response.getStatusLine().getStatusCode();
                if (httpEntity != null && responseCode == 200) {

                    // This is -1 when the server sends no length; progress is then never reported
                    // and the space check sees 0 MB.
                    bytesTotal = httpEntity.getContentLength();

                    // extracts file name from URL
                    if (TextUtils.isEmpty(saveFileName)) {
                        saveFileName = urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length());
                    }

                    if (TextUtils.isEmpty(saveFileName)) {
                        saveFileName = "downloaded_file_" + System.currentTimeMillis();
                    }

                    // path of save file
                    String saveFilePath = saveDir + File.separator + saveFileName;

                    float lastProgressTime = SystemClock.uptimeMillis();

                    // Runs before the output file is created, so a failed space check leaves no
                    // file behind.
                    checkAvailableSpace(saveDir, (int) bytesTotal);

                    // opens input stream from the HTTP connection
                    inputStream = new BufferedInputStream(httpEntity.getContent());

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

                            // Reports at most once per PROGRESS_REFRESH_MIN_DELAY milliseconds,
                            // plus once when the last byte arrives so listeners see 100.
                            if (lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < currentTime || bytesRead == bytesTotal)  {

                                performProgress(bytesRead, (int) bytesTotal, currentBytesProgress);
                                lastProgressTime = SystemClock.uptimeMillis();
                            }
                        }
                    }

                    // Closed here only on success, which flushes the buffered bytes before
                    // complete is set.
                    if (!_cancel.get()) {
                        outputStream.close();
                        complete = true;
                    }
                } else {
                    if (_cancel.get()) {
                        // A non-200 reply after a cancel is treated as cancelled, not as an HTTP
                        // error; the finally block still sends onFinish.
                        return;
                    } else {
                        throw new HttpException(responseCode);
                    }
                }
            } catch (Exception e) {
                // not interrupted by cancel()
                if (!_cancel.get()) {
                    // Rethrown only when the failure did not come from cancel().
                    throw e;
                }
            }
        } finally {
            try {
                // Resetting first means a listener that reads isCanceled in onFinish sees false.
                _cancel.set(false);

                FileUtils.closeQuietly(inputStream);
                FileUtils.closeQuietly(outputStream);

                performFinish(bytesRead, (int) bytesTotal, complete);
                if (_httpGet != null) {
                    _httpGet.abort();
                    _httpGet = null;
                }
            } catch (Exception e) {
                // cleanup errors are ignored
            }
        }
    }

    private void checkAvailableSpace(final String dirPath, final int sizeInBytes) {
        float availableSpaceInMo = FileUtils.megabytesAvailable(dirPath);
        // Integer division rounds down, so a 1.9 MB file counts as 1 MB, and an unknown length of
        // -1 counts as 0, which lets the check pass.
        int sizeInMo = (sizeInBytes / (1024 * 1024));

        if (sizeInMo > availableSpaceInMo) {
            throw new NotEnoughSpaceDiskException();
        }
    }

    public class NotEnoughSpaceDiskException extends RuntimeException {

    }

}
