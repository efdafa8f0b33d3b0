/*
 * Runs zave downloads keyed by zave id. download turns the parts, or the single url, into a url
 * list, registers a ZaveTask in the shared map and starts it on the AsyncTask thread pool. The
 * task empties the zave folder. For each url it downloads an archive into a sibling .download
 * folder, unpacks it and publishes progress, writing the first-part marker after part 0 and the
 * complete marker at the end. The task's completion or cancellation callback removes the map entry
 * and informs the notifications and the listener. isDownloaded and the progress getters read only
 * the markers on disk and the map.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvavan.framework.utils.net.HttpDownloadUtils;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads zaves and unpacks them into their folder. A zave is a zip archive whose entries are the
 * files of an issue (document.xml...); a multi-part source has one such archive per part, all
 * unpacked into the same folder, and can be read once its first part is there. Marker files in the
 * folder tell a first part, then a whole zave, unpacked. Progress (percent) and the outcome go to
 * the listener of the download, on the main thread, and to the task notifications.
 */
public class ZaveDownloadManager {

    public interface ZaveDownloadManagerListener {

        void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress);

        void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasMultiplePart);

        void onCanceled(String zaveId, HashMap<String, Object> tags);

        void onCompleted(String zaveId, HashMap<String, Object> tags);

        void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception e);
    }

    public interface ZaveDestinationPathBuilder {

        String buildPathFromId(Context context, String zaveId);
    }

    /**
     * isDownloaded and isFirstPartDownloaded rely only on these marker files inside the zave
     * folder.
     */
    private static final String FIRST_PART_FILE = ".zave_first_part";
    private static final String COMPLETE_FILE = ".zave_complete";

    /**
     * Created on the first getInstance call and holding the application context, so no activity is
     * kept alive.
     */
    private static ZaveDownloadManager _instance;

    private Context _context;
    private ZaveDestinationPathBuilder _pathBuilder;
    private TasksManagerNotifView _tasksManagerNotifView;
    /**
     * Running downloads by zave id; an entry is added by download and removed when its task
     * finishes or is cancelled.
     */
    private final Map<String, ZaveTask> _tasks = new ConcurrentHashMap<>();

    private ZaveDownloadManager(Context context) {
        _context = context.getApplicationContext();
    }

    public static synchronized ZaveDownloadManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new ZaveDownloadManager(context);
        }
        return _instance;
    }

    public void setZaveDestinationPathBuilder(ZaveDestinationPathBuilder pathBuilder) {
        _pathBuilder = pathBuilder;
    }

    public void setTasksManagerNotifView(TasksManagerNotifView tasksManagerNotifView) {
        _tasksManagerNotifView = tasksManagerNotifView;
    }

    /**
     * The folder of a zave: from the path builder, files/zaves/&lt;zaveId&gt; without one.
     */
    public String getZavePath(String zaveId) {
        // The builder is asked on each call, so changing it later changes where every zave is
        // looked for.
        return _pathBuilder != null ? _pathBuilder.buildPathFromId(_context, zaveId) : new File(_context.getFilesDir(), "zaves/" + zaveId).getPath();
    }

    public boolean isDownloaded(String zaveId) {
        return isDownloaded(zaveId, null);
    }

    /**
     * Whether the zave is wholly unpacked in path, or in its own folder when path is empty.
     */
    public boolean isDownloaded(String zaveId, String path) {
        return new File(TextUtils.isEmpty(path) ? getZavePath(zaveId) : path, COMPLETE_FILE).exists();
    }

    public boolean isFirstPartDownloaded(String zaveId) {
        // A complete zave also counts, as does a folder that still holds the first-part marker.
        return isDownloaded(zaveId) || new File(getZavePath(zaveId), FIRST_PART_FILE).exists();
    }

    /**
     * The running download of the zave; null once it is cancelled.
     */
    public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
        ZaveTask task = _tasks.get(zaveId);
        // A cancelled task stays in the map until its cancellation callback removes it, so this
        // check hides it in the meantime.
        return task != null && !task.isCancelled() ? task : null;
    }

    /**
     * -1 when no download of this zave is running.
     */
    public int getGlobalProgress(String zaveId) {
        ZaveTask task = _tasks.get(zaveId);
        return task != null ? task._globalProgress : -1;
    }

    /**
     * Same -1 rule; the value becomes 100 once the first part is unpacked, even while later parts
     * still load.
     */
    public int getFirstPartProgress(String zaveId) {
        ZaveTask task = _tasks.get(zaveId);
        return task != null ? task._firstPartProgress : -1;
    }

    /**
     * Downloads the parts, or the single url when there are none, into the zave's folder, replacing
     * what it held. False when this zave is already downloading or there is nothing to download.
     */
    public boolean download(String zaveId, String url, List<ZavePart> parts, HashMap<String, Object> tags, TaskInfo taskInfo, ZaveDownloadManagerListener listener) {
        List<String> urls = new ArrayList<>();
        // Parts take precedence: when the parts list is not empty, url is ignored.
        if (parts != null && !parts.isEmpty()) {
            for (ZavePart part : parts) {
                urls.add(part.getUrl());
            }
        } else if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
        // The entry stays until the task ends, so a second call for the same id is refused until
        // then.
        if (urls.isEmpty() || _tasks.containsKey(zaveId)) {
            return false;
        }
        // Tags default to an empty map, so listeners never receive null tags.
        ZaveTask task = new ZaveTask(zaveId, urls, tags != null ? tags : new HashMap<String, Object>(), taskInfo, listener);
        _tasks.put(zaveId, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    /**
     * The running download stops at its next chunk; what it unpacked is deleted.
     */
    public void cancel(String zaveId) {
        ZaveTask task = _tasks.get(zaveId);
        if (task != null) {
            // cancel(false) does not interrupt the thread; the HTTP cancel is what ends the
            // transfer in progress.
            task.cancel(false);
            task._http.cancel();
        }
    }

    /**
     * Cancels a running download of the zave and deletes the folder (its own one when path is empty).
     */
    public void delete(String zaveId, String path) {
        // The folder is deleted right away; the cancelled task deletes it again when its
        // cancellation callback runs.
        cancel(zaveId);
        deleteRecursively(new File(TextUtils.isEmpty(path) ? getZavePath(zaveId) : path));
    }

    /**
     * Children go first because a directory must be empty before it can be deleted; listFiles
     * gives null for a plain or missing file, which ends the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void unzip(File zip, File dir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            // The trailing separator keeps a sibling such as zaves/abc2 from passing as inside
            // zaves/abc.
            String root = dir.getCanonicalPath() + File.separator;
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File file = new File(dir, entry.getName());
                // An entry name like ../x resolves outside the folder and stops the whole unpack
                // with an IOException.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the zave: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because the archive need not list a directory entry
                // before its files.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }

    private class ZaveTask extends Task<Void, Integer, Exception> {

        private final String _zaveId;
        private final List<String> _urls;
        private final HashMap<String, Object> _tags;
        private final ZaveDownloadManagerListener _listener;
        private final int _notificationId;
        /**
         * Shared with cancel, which stops the transfer from another thread.
         */
        final HttpDownloadUtils _http = new HttpDownloadUtils();
        /**
         * Volatile because they are written on the download thread and read by the progress
         * getters from other threads.
         */
        volatile int _globalProgress;
        volatile int _firstPartProgress;
        /**
         * Index of the part being downloaded; it is the loop counter of doInBackground.
         */
        private int _part;

        ZaveTask(String zaveId, List<String> urls, HashMap<String, Object> tags, TaskInfo taskInfo, ZaveDownloadManagerListener listener) {
            super(taskInfo);
            _zaveId = zaveId;
            _urls = urls;
            _tags = tags;
            _listener = listener;
            // The same id is passed to every notification call for this zave.
            _notificationId = zaveId.hashCode();
            _http.addProgressListener(new IHttpDownloadUtils.ProgressListener() {
                @Override
                public void onStart(long fileSizeInBytes) {
                }

                @Override
                public void onFinish(int bytesLoad, int fileSizeInBytes, boolean complete) {
                }

                @Override
                public void onProgress(int bytesLoad, int fileSizeInBytes, float progressPercentage) {
                    // The current part's HTTP percentage, folded into the overall figures.
                    publishPartProgress((int) progressPercentage);
                }
            });
        }

        private void publishPartProgress(int partProgress) {
            // Each part has the same weight: with 3 parts, part 1 at 50% gives (100 + 50) / 3 =
            // 50, and the first-part figure is then 100.
            _globalProgress = (_part * 100 + partProgress) / _urls.size();
            _firstPartProgress = _part == 0 ? partProgress : 100;
            publishProgress(_globalProgress, _firstPartProgress);
        }

        @Override
        protected void onPreExecute() {
            if (_tasksManagerNotifView != null) {
                _tasksManagerNotifView.showProgress(_notificationId, getTaskInfo(), 0);
            }
        }

        @Override
        protected Exception doInBackground(Void... params) {
            File dir = new File(getZavePath(_zaveId));
            // Archives go into a sibling folder, so they never mix with unpacked files, and the
            // finally block removes it whatever happens.
            File downloadDir = new File(dir.getPath() + ".download");
            try {
                // Emptying the folder first replaces any older copy along with its markers.
                deleteRecursively(dir);
                dir.mkdirs();
                downloadDir.mkdirs();
                for (_part = 0; _part < _urls.size() && !isCancelled(); _part++) {
                    File zip = new File(downloadDir, "part" + _part + ".zip");
                    _http.downloadFile(_urls.get(_part), downloadDir.getPath(), zip.getName());
                    // A cancelled transfer may have left a partial archive, so it is not unpacked.
                    if (!isCancelled()) {
                        unzip(zip, dir);
                        zip.delete();
                        publishPartProgress(100);
                        if (_part == 0) {
                            new File(dir, FIRST_PART_FILE).createNewFile();
                            // A third value marks this as the first-part signal rather than a
                            // progress update.
                            publishProgress(_globalProgress, _firstPartProgress, 1);
                        }
                    }
                }
                // The complete marker is written only when every part was unpacked without a
                // cancellation.
                if (!isCancelled()) {
                    new File(dir, COMPLETE_FILE).createNewFile();
                }
                return null;
            } catch (Exception e) {
                deleteRecursively(dir);
                return e;
            } finally {
                deleteRecursively(downloadDir);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Updates queued before the cancel are dropped, so listeners hear no progress after
            // cancelling.
            if (isCancelled()) {
                return;
            }
            // Two values are progress; three mean the first part is unpacked, and hasMultiplePart
            // is true when there is more than one url.
            if (values.length > 2) {
                if (_listener != null) {
                    _listener.onFirstPartCompleted(_zaveId, _tags, _urls.size() > 1);
                }
            } else {
                if (_listener != null) {
                    _listener.onProgressChanged(_zaveId, _tags, values[0], values[1]);
                }
                if (_tasksManagerNotifView != null) {
                    _tasksManagerNotifView.showProgress(_notificationId, getTaskInfo(), values[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            // The entry is removed before the listener runs, so a listener may start a new
            // download of the same zave.
            _tasks.remove(_zaveId);
            if (exception == null) {
                if (_tasksManagerNotifView != null) {
                    _tasksManagerNotifView.showSuccess(_notificationId, getTaskInfo());
                }
                if (_listener != null) {
                    _listener.onCompleted(_zaveId, _tags);
                }
            } else {
                if (_tasksManagerNotifView != null) {
                    _tasksManagerNotifView.showException(_notificationId, getTaskInfo());
                }
                if (_listener != null) {
                    _listener.onExceptionOccurred(_zaveId, _tags, exception);
                }
            }
        }

        @Override
        protected void onCancelled(Exception exception) {
            // Whatever was unpacked is discarded, markers included, so a cancelled zave never
            // looks downloaded.
            deleteRecursively(new File(getZavePath(_zaveId)));
            _tasks.remove(_zaveId);
            if (_tasksManagerNotifView != null) {
                _tasksManagerNotifView.showCancel(_notificationId, getTaskInfo());
            }
            if (_listener != null) {
                _listener.onCanceled(_zaveId, _tags);
            }
        }
    }
}
