/*
 * Loads a logo image for a MediaDescriptor off the UI thread and shows it in an ImageView held
 * only through a weak reference. maybeExecute runs on the UI thread: it skips the work when the
 * view already shows the cached file, and otherwise blanks the view, marks it with this task and
 * starts it. doInBackground fetches the file through the Downloader and decodes a bitmap sized for
 * the wanted width. onPostExecute draws that bitmap only if the view still names this task. The
 * view carries two tags: the keyed tag records which file is shown, and the plain tag records
 * which task may draw.
 */
package com.zenbevel.newsreader.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenbevel.newsreader.Downloader;
import com.zenbevel.newsreader.R;
import com.zenbevel.newsreader.dto.MediaDescriptor;

import java.io.File;
import java.lang.ref.WeakReference;

public final class LogoDownloadTask extends AsyncTask<Void, Void, LogoDownloadTask.LogoDownloadResult> {

    /**
     * Carries the outcome from the worker thread to onPostExecute; doInBackground marks success
     * only when a bitmap was decoded, and the failure result holds a null file and a null bitmap.
     */
    public static class LogoDownloadResult {

        private final File cachedFile;
        private final boolean success;
        private final Bitmap bitmap;

        public LogoDownloadResult(boolean success, File cachedFile, Bitmap bitmap) {
            this.cachedFile = cachedFile;
            this.success = success;
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public File getFile() {
            return cachedFile;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    private final static String TAG = LogoDownloadTask.class.getName();
    private final Downloader mDownloader;
    private final MediaDescriptor mDescriptor;
    /**
     * Weak so that a pending task does not keep a discarded view alive; every use must handle
     * get() returning null.
     */
    private final WeakReference<ImageView> ref;
    private final int mWidth;

    public LogoDownloadTask(ImageView imageView, Downloader downloader, MediaDescriptor mediaDescriptor, int desiredWidth) {
        ref = new WeakReference<>(imageView);
        mDownloader = downloader;
        mDescriptor = mediaDescriptor;
        mWidth = desiredWidth;
    }

    public void maybeExecute() {
        ImageView imageView = ref.get();

        if (imageView == null) {
            return;
        }

        // The keyed tag is set only by drawImage after a bitmap is shown, so a match with this
        // cache path means the view already shows this file and no download is needed.
        File cacheFile = mDownloader.getCacheFileForLogoImage(mDescriptor);
        //check if image is already correct one
        Object imageSource = imageView.getTag(R.id.logo_image_view_file_source);
        if (imageSource != null && imageSource instanceof String && ((String) imageSource).equals(cacheFile.getAbsolutePath())) {
            //view already has related image
            return;
        }

        //reset current image
        imageView.setImageResource(android.R.color.transparent);
        // Clearing the file-source tag together with the image keeps the tag matching what is on
        // screen, so a later call for the same file does not skip while the view is blank.
        imageView.setTag(R.id.logo_image_view_file_source, null);
        // The view's plain tag names the task it waits for, so an older task for a recycled row
        // does not draw.
        imageView.setTag(this);

        // An AsyncTask instance can start only once, so each call that reaches this point needs a
        // fresh task.
        execute();
    }

    @Override
    protected LogoDownloadResult doInBackground(Void... params) {
        Downloader.DownloadResult result = mDownloader.fetchLogoImageSync(mDescriptor);
        if (result.isSuccess()) {
            // Only the first returned file is used; the decoder gets the weak reference as well as
            // the file and the target width.
            File targetFile = result.getFiles()[0];
            Bitmap bitmap = ImageHelpers.decodeSampledBitmapFromFileWithRetry(ref, targetFile, mWidth);
            Log.d(TAG, "Valid image: " + targetFile.getPath());

            return new LogoDownloadResult(bitmap != null, targetFile, bitmap);
        }
        return new LogoDownloadResult(false, null, null);
    }

    @Override
    protected void onPostExecute(LogoDownloadResult downloadResult) {
        ImageView imageView = ref.get();
        // A collected view still goes to drawImage, which then only logs; a live view whose plain
        // tag names another task is left alone.
        if (downloadResult.isSuccess() && (imageView == null || imageView.getTag() == this)) {
            drawImage(ref, downloadResult.getFile(), downloadResult.getBitmap());
        }
    }

    private static void drawImage(WeakReference<ImageView> ref, File targetFile, Bitmap bitmap) {
        ImageView imageView = ref != null ? ref.get() : null;
        if (imageView != null) {
            //we should use some kind of imageloader for this
            if (bitmap != null) {

                imageView.setImageBitmap(bitmap);
                imageView.setTag(R.id.logo_image_view_file_source, targetFile.getAbsolutePath());
            } else {
                Log.d(TAG, "Invalid image: " + targetFile.getPath());
                imageView.setImageResource(R.drawable.ic_action_error);
            }

            imageView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "View has been collected, not drawing");
        }
    }
}
