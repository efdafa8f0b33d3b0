/*
 * Downloads a document from a URL into a file under the app's cache directory, queueing each
 * download on one shared single-thread executor. downloadFile refuses an identifier that is empty
 * or already pending; otherwise it records the identifier and starts a Task. The Task's background
 * step skips files that already exist and file names that resolve outside the directory.
 * postExecute then drops the identifier from the pending list. The directory is a static path set
 * by the first instance built with a non-null context, which prefers the external cache over the
 * internal one.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.model.DocumentFileItem;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class DocumentFileManager {

    private static DocumentFileManager _instance;

    /**
     * Ends with a separator. It stays null if the instance was first created with a null context,
     * and that instance is still kept.
     */
    public static String DOCUMENT_PATH_DIR = null;

    /**
     * Static, so every instance shares one queue and downloads run one after another.
     */
    private static IExecutor _executor = new SingleThreadExecutor();

    private Task<DocumentFileItem, Void> _task;

    /**
     * Holds each identifier from the start of its task until its postExecute; a second request for
     * the same identifier is refused meanwhile.
     */
    private List<String> _pendingIdentifiers = new ArrayList<String>();

    private Context _context;

    private DocumentFileManager(Context context) {
        if (context != null) {
            _context = context;
            if (DOCUMENT_PATH_DIR == null) {
                File cacheDir = _context.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = _context.getCacheDir();
                }
                DOCUMENT_PATH_DIR = cacheDir.getAbsolutePath() + File.separator;
            }
        }
    }

    public static DocumentFileManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new DocumentFileManager(context);
        }
        return _instance;
    }

    public String documentFilePath(String documentFile) {
        String path = "";
        if (!TextUtils.isEmpty(documentFile)) {
            path = DOCUMENT_PATH_DIR + documentFile;
        }
        return path;
    }

    public boolean documentFileExist(String documentFile) {
        boolean result = false;
        if (!TextUtils.isEmpty(documentFile)) {
            String path = documentFilePath(documentFile);
            File file = new File(path);
            result = (file != null && file.exists());
        }
        return result;
    }

    public boolean isPendingDownload(String documentIdentifier) {
        // An empty identifier counts as pending, which makes downloadFile refuse it.
        return (TextUtils.isEmpty(documentIdentifier) || _pendingIdentifiers.contains(documentIdentifier));
    }

    public boolean downloadFile(String documentIdentifier, String documentFile, String url) {
        boolean result = false;
        // true means the identifier was accepted. If the file name or URL is empty, no task starts
        // and nothing is recorded.
        if (!TextUtils.isEmpty(documentIdentifier) && !isPendingDownload(documentIdentifier)) {
            downloadFileInTask(documentIdentifier, documentFile, url);
            result = true;
        }

        return result;
    }

    private void downloadFileInTask(String documentIdentifier, String documentFile, String url) {
        if (!TextUtils.isEmpty(documentIdentifier) && !TextUtils.isEmpty(documentFile) && !TextUtils.isEmpty(url)) {
            DocumentFileItem item = new DocumentFileItem(documentIdentifier, documentFile, url);
            _pendingIdentifiers.add(item.getIdentifier());
            _task = new Task<DocumentFileItem, Void>(item) {
                @Override
                public Void doInBackground() {
                    try {
                        URL videoURL = new URL(_data.getURL());
                        File file = new File(DOCUMENT_PATH_DIR + _data.getFileName());
                        // The canonical path must lie under the document directory, so a name like
                        // "../x" stops here without downloading.
                        if (!isInsideDocumentDir(file)) {
                            return null;
                        }
                        // An existing file is kept as it is and never downloaded again.
                        if (!file.exists()) {
                            URLConnection ucon = videoURL.openConnection();
                            InputStream is = ucon.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            try {
                                // The whole body is buffered in memory, starting at 50 bytes and
                                // growing, before the file is written.
                                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                                int current = 0;

                                while ((current = bis.read()) != -1) {
                                    baf.append((byte) current);
                                }

                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    fos.write(baf.toByteArray());
                                } finally {
                                    fos.close();
                                }
                            } finally {
                                bis.close();
                                is.close();
                            }
                        }
                    } catch (IOException e) {

                    }

                    return null;
                }

                @Override
                public void postExecute(Void result) {
                    _pendingIdentifiers.remove(_data.getIdentifier());
                }
            };
            _task.executeOnExecutor(_executor);
        }
    }

    private static boolean isInsideDocumentDir(File file) throws IOException {
        String base = new File(DOCUMENT_PATH_DIR == null ? "" : DOCUMENT_PATH_DIR).getCanonicalPath();
        // The trailing separator keeps a sibling such as "cache2" from matching the base "cache".
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
