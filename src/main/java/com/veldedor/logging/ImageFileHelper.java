package com.veldedor.logging;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for picked and captured images, in the places FileProvider shares (res/xml/file_paths).
 */
public class ImageFileHelper {

    private final Context context;

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /**
     * A new empty JPEG file in the app's external pictures folder, for the camera to write into.
     * Returns null if it cannot be created.
     */
    public File createImageFile() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            // createTempFile adds its own unique part to the prefix, so two files made in the same
            // second still get different names.
            return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            Logger.logError("IMAGE_FILE_HELPER", e);
            return null;
        }
    }

    /**
     * The file behind uri: a file uri gives its own file; any other uri (a gallery or
     * FileProvider content uri) is copied into a file in the cache folder. Returns null if it
     * cannot be read.
     */
    public static File resolveFile(Context context, ContentResolver contentResolver, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file uri is used in place, not copied. The caller gets the original file.
            return new File(uri.getPath());
        }
        // Content uris cannot be read as paths, so the bytes are copied to a cache file that later
        // code can open directly.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream inputStream = contentResolver.openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream. Each chunk writes only the bytes actually read, up
            // to 8 KB.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.logError("IMAGE_FILE_HELPER", e);
            return null;
        }
        return file;
    }
}
