package com.ralvavan.framework.utils.io;

import android.content.Context;
import android.os.StatFs;

import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Closes the stream, ignoring a null one and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Space left for the application on the file system of the directory, in megabytes.
     */
    @SuppressWarnings("deprecation")
    public static float megabytesAvailable(String dirPath) {
        StatFs stat = new StatFs(dirPath);
        return (float) stat.getAvailableBlocks() * stat.getBlockSize() / (1024f * 1024f);
    }

    /**
     * Writes the text into the file, replacing its content. Errors are only logged.
     */
    public static void createSimpleLogFile(Context context, String path, String text) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, false);
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }
}
