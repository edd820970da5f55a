package com.zenbevel.newsreader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Decodes image files scaled down close to the width they are shown at, to save memory.
 */
public final class ImageHelpers {

    private static final int RETRIES = 3;

    private ImageHelpers() {
    }

    public static Bitmap decodeSampledBitmapFromFile(File file, int width) {
        return decode(file, width, Bitmap.Config.ARGB_8888);
    }

    /**
     * Like {@link #decodeSampledBitmapFromFile(File, int)}, with half the bytes per pixel.
     */
    public static Bitmap decodeSampledBitmapFromFileLossy(File file, int width) {
        return decode(file, width, Bitmap.Config.RGB_565);
    }

    /**
     * Decodes while the view still exists, decoding again when memory runs out.
     *
     * @return the bitmap, or null when the view is gone or the decode failed
     */
    public static Bitmap decodeSampledBitmapFromFileWithRetry(final WeakReference<ImageView> viewRef,
                                                              final File file, final int width) {
        return Helpers.retryOOM(new Helpers.Func<Bitmap>() {
            @Override
            public Bitmap run() {
                if (viewRef.get() == null) {
                    return null;
                }
                return decodeSampledBitmapFromFile(file, width);
            }
        }, null, RETRIES);
    }

    private static Bitmap decode(File file, int width, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        // The largest power of two that keeps the decoded width at or above the one asked for.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
