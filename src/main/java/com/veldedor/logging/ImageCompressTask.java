package com.veldedor.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks an image file in the background before upload: the longer side is scaled down to at
 * most MAX_SIDE pixels, keeping the aspect ratio, and the result is written as a JPEG of
 * JPEG_QUALITY to the cache folder. The callback gets the new file's path, or the original path
 * when the image cannot be read or written.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {

    public static final int MAX_SIDE = 1024;
    public static final int JPEG_QUALITY = 80;

    public interface ImagePathCallback {
        void onImageCompressed(String path);
    }

    private final File outputDir;
    private ImagePathCallback imagePathCallback;

    public ImageCompressTask(Context context) {
        this.outputDir = context.getCacheDir();
    }

    public ImageCompressTask setImageCompressionListener(ImagePathCallback imagePathCallback) {
        this.imagePathCallback = imagePathCallback;
        return this;
    }

    @Override
    protected String doInBackground(String... paths) {
        String sourcePath = paths[0];
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds, only the size is read and no pixels are allocated. Width and
        // height stay 0 or below when the file is not a readable image.
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return sourcePath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For example, a 4000x3000 image gives sample size 2. It decodes at 2000x1500 and is then
        // scaled to 1024x768.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, MAX_SIDE);
        Bitmap sampled = BitmapFactory.decodeFile(sourcePath, options);
        if (sampled == null) {
            return sourcePath;
        }
        int[] size = scaledSize(sampled.getWidth(), sampled.getHeight(), MAX_SIDE);
        // Filtering is on, to smooth the downscale after the coarse power-of-two sampling.
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, size[0], size[1], true);
        File outputFile = new File(outputDir, "compressed_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream outputStream = new FileOutputStream(outputFile)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        } catch (IOException e) {
            Logger.logError("IMAGE_COMPRESS_TASK", e);
            // On a write failure the caller still gets a usable path: the original file.
            return sourcePath;
        }
        return outputFile.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        // The listener is optional. onPostExecute runs on the main thread, so the callback can
        // touch views.
        if (imagePathCallback != null) {
            imagePathCallback.onImageCompressed(path);
        }
    }

    /**
     * The largest power of two by which both sides can be divided while the longer side stays at
     * least maxSide, so decoding uses little memory and scaling still goes down, never up.
     */
    static int sampleSize(int width, int height, int maxSide) {
        int longer = Math.max(width, height);
        int sampleSize = 1;
        // Doubling stops before the longer side would fall below maxSide. At 4000 and 1024: 4000/2
        // = 2000 passes, 4000/4 = 1000 fails, so the result is 2. Sides already at or under 2 *
        // maxSide - 1 give 1.
        while (longer / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Width and height with the longer side at most maxSide and the aspect ratio kept; a smaller
     * image keeps its size.
     */
    static int[] scaledSize(int width, int height, int maxSide) {
        int longer = Math.max(width, height);
        if (longer <= maxSide) {
            return new int[]{width, height};
        }
        float ratio = (float) maxSide / longer;
        // Each side is at least 1 pixel. For 5000x2, the short side would round to 0 and becomes
        // 1.
        return new int[]{Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio))};
    }
}
