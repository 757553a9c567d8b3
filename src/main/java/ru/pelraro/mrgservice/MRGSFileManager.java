package ru.pelraro.mrgservice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths and whole-file reads and writes of the service library.
 */
public class MRGSFileManager {

    /**
     * The app's private files folder, with a trailing separator.
     */
    public static String getWritableAppPath(Context context) {
        // The trailing separator lets callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Folder of the library's own kept files, created on demand, with a trailing separator.
     */
    public static String getPastboardPath() {
        File folder = new File(getWritableAppPath(MRGService.getAppContext()), "MRGSPastboard");
        // Runs on every call. An existing folder is left as it is, and a failed create is not
        // reported here.
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * The file's bytes, or null when it is missing or unreadable.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        // A directory or a missing path gives null without logging.
        if (!file.isFile()) {
            return null;
        }
        try {
            return read(new FileInputStream(file));
        } catch (Exception e) {
            MRGSLog.error("MRGSFileManager cannot read " + path, e);
            return null;
        }
    }

    /**
     * Everything left in the stream, which is closed after.
     */
    public static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Reads until the stream reports no more bytes. The whole content is held in memory.
            while ((count = stream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    /**
     * Replaces the file with data; false on failure.
     */
    public static boolean writeFile(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // Missing folders are made first, so a new path can be written.
            parent.mkdirs();
        }
        // An existing file is truncated before the write, not appended to.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            // Any exception, including one from null data, ends as false.
            MRGSLog.error("MRGSFileManager cannot write " + path, e);
            return false;
        }
    }
}
