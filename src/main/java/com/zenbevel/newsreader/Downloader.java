package com.zenbevel.newsreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Patterns;

import com.google.common.base.Preconditions;
import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.dto.PageInfo;
import com.zenbevel.newsreader.util.Helpers;
import com.zenbevel.newsreader.util.ImageHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Associates remote image URLs with the full path to their cached local files.
 *
 */
@Singleton
public final class Downloader {
    public static final int LARGE_PHOTO_WIDTH = 1200;
    private static final String className = Downloader.class.getName();
    private static final String TAG = className;
    private final File mCacheDir;

    private final DescriptorService mDescriptorService;

    @Inject
    public Downloader(Context applicationContext, DescriptorService descriptorService) {
        // Layout: image-cache/<descriptor id>/ holds the logo, and image-cache/<descriptor
        // id>/<process timestamp>/ holds page images. File names are the URLs with every
        // non-alphanumeric character replaced by an underscore.
        mCacheDir = new File(applicationContext.getFilesDir(), "image-cache");
        mCacheDir.mkdirs();
        mDescriptorService = descriptorService;
    }

    public static class DownloadResult {
        private final File[] cachedFiles;
        private final boolean success;

        public DownloadResult(boolean success, File[] cachedFiles) {
            this.cachedFiles = cachedFiles;
            this.success = success;
        }

        public File[] getFiles() {
            return this.cachedFiles;
        }

        public boolean isSuccess() {
            return this.success;
        }

        /**
         * True also after a reported failure if any cached file exists, e.g. a page where one of
         * two images was fetched. An empty file array with no success gives false.
         */
        public boolean isAnySuccess() {
            if (success) {
                return true;
            }

            // is there a single file that exists?
            File[] files = this.getFiles();
            for (File file: files) {
                if (file.exists())
                    return true;
            }

            return false;
        }

        /**
         * Nothing is reported as failed when the file array is empty.
         */
        public boolean isAnyFailure() {
            if (success) {
                return false;
            }

            // is there a single file that does not exist?
            File[] files = this.getFiles();
            for (File file: files) {
                if (!file.exists())
                    return true;
            }

            return false;
        }
    }

    /**
     * Clears the photos directory of all the photos not associated with the current publication descriptors.
     *
     */
    public void clearCacheDir() {
        clearCacheDirImpl(false);
    }

    /**
     * Clears the photos directory of all the photos.
     *
     */
    public void clearCacheDirFull() {
        clearCacheDirImpl(true);
    }

    /**
     * Clears the photos directory of stale photos, or of all photos if {@code fullCleanup} is set.
     *
     */
    private void clearCacheDirImpl(boolean fullCleanup) {
        // get a list of "non-stale" images
        List<File> keepFiles = getAllImagesFiles();

        // enumerate all the files in cache
        List<File> allFiles = getFilesInDir(mCacheDir);

        // delete all stale files
        for (File file : allFiles) {
            // Matching uses File.equals on paths. Keep paths are built from mCacheDir the same way
            // the listing is, so kept files match.
            if (fullCleanup || !keepFiles.contains(file)) {
                Log.d(className, "Deleting stale file: " + file.getPath());
                file.delete();
            } else {
                 Log.d(className, "Keeping non-stale file: " + file.getPath());
            }
        }

        // Deleting files leaves section and descriptor directories behind, which are removed here.
        deleteEmptyDirs();
    }

    /**
     * Delete all empty cached directories. For now, an empty directory is one without any sub-directories nor
     * files. Empty sections and publications directories are left behind after the {@link Downloader#clearCacheDir()} call.
     */
    private void deleteEmptyDirs() {
        Stack<File> stack = new Stack<File>();

        // This is a single pass. A directory whose only content is an empty subdirectory is kept,
        // because it is checked before that subdirectory is deleted. It goes on a later call.
        stack.addAll(Arrays.asList(mCacheDir.listFiles()));

        while (!stack.isEmpty()) {
            File f = stack.pop();

            if (f.isDirectory()) {
                File[] subEntries = f.listFiles();
                if (subEntries.length == 0) {
                    Log.d(className, "Deleting empty dir: " + f.getPath());
                    f.delete();
                } else {
                    Log.d(className, "Keeping non-empty dir: " + f.getPath());
                    stack.addAll(Arrays.asList(subEntries));
                }
            }
        }
    }

    /**
     * Lists all files in a directory, recursively for nested directories.
     *
     * @param d
     *            The starting-point directory.
     * @return List of files in this directory, include nested files.
     */
    private List<File> getFilesInDir(File d) {
        List<File> filesInDir = new ArrayList<File>();

        if (d.isDirectory()) {
            for (File file : d.listFiles()) {
                if (file.isDirectory()) {
                    filesInDir.addAll(getFilesInDir(file));
                } else {
                    filesInDir.add(file);
                }
            }
        }

        return filesInDir;
    }

    /**
     * @return List of full paths to file for all photos associated with every news page of every non-stale publication descriptors.
     */
    private List<File> getAllImagesFiles() {
        List<File> files = new ArrayList<File>();

        List<MediaDescriptor> descriptors = mDescriptorService.getAllDescriptors();

        for (MediaDescriptor pd : descriptors) {
            files.add(getCacheFileForLogoImage(pd));

            List<MediaDescriptorSection> sections = pd.getSections();
            for (MediaDescriptorSection s : sections) {
                // Only the logo and the pages of the current section timestamps are kept. Images
                // under any other timestamp directory count as stale.
                for (int i = 0, n = s.getNumPages(); i < n; i++) {
                    List<File> fs = Arrays.asList(getCacheFilesForPageImage(pd, s, i));
                    files.addAll(fs);
                }
            }
        }

        return files;
    }

    /**
     * This method immediately returns control back to the client and fails.
     *
     */
    public DownloadResult failFetchNewsPageImageSync(MediaDescriptor descriptor,
                                                     MediaDescriptorSection section,
                                                     int pageIdx) {
        Preconditions.checkNotNull(descriptor);
        Preconditions.checkNotNull(section);
        // pageIdx must lie in 0 to getNumPages() - 1.
        Preconditions.checkArgument(pageIdx >= 0 && pageIdx < section.getNumPages());

        File[] cachedFiles = getCacheFilesForPageImage(descriptor, section, pageIdx);

        // Nothing is fetched. The paths are still returned so callers can use images already on
        // disk through isAnySuccess.
        return new DownloadResult(false, cachedFiles);
    }

    /**
     * Fetches the small icon of {@code descriptor} from the web and saves it to its cache file.
     * 
     * @return the download result holding the cached logo file
     */
    public DownloadResult fetchLogoImageSync(MediaDescriptor descriptor) {
        Preconditions.checkNotNull(descriptor);
        File[] cachedFiles = new File[] { getCacheFileForLogoImage(descriptor) };

        String imgUrl = descriptor.getSmallIconUrl();

        // never resize the logo
        boolean resize = false;
        boolean isSuccess = downloadFile(cachedFiles[0], imgUrl, resize);

        return new DownloadResult(isSuccess, cachedFiles);
    }

    /**
     * Fetches the images of page {@code pageIdx} of {@code section} from the web and saves them to their cache files.
     * 
     */
    public DownloadResult fetchNewsPageImageSync(MediaDescriptor descriptor,
                                                 MediaDescriptorSection section,
                                                 int pageIdx) {
        Preconditions.checkNotNull(descriptor);
        Preconditions.checkNotNull(section);
        Preconditions.checkArgument(pageIdx >= 0 && pageIdx < section.getNumPages());

        File[] cachedFiles = getCacheFilesForPageImage(descriptor, section, pageIdx);
        // The URLs line up index by index with cachedFiles.
        String[] urls = section.getPages()[pageIdx].getImages();

        // resize news images
        boolean resize = true;
        boolean isSuccess = downloadFiles(cachedFiles, urls, resize);

        return new DownloadResult(isSuccess, cachedFiles);
    }

    private String formatDate(MediaDescriptorSection section)
    {
        // Locale.US keeps the directory name in ASCII digits whatever the device locale, so the
        // path stays stable.
        return String.format(Locale.US, "%d", section.getProcessTimestamp());
    }

    private static String getEncodedUrlString(String url)
    {
        return url.replaceAll("[^0-9a-zA-Z]", "_");
    }

    /**
     * @return full path to be used for caching the logo image of {@code descriptor}.
     */
    public File getCacheFileForLogoImage(MediaDescriptor descriptor) {
        String id = descriptor.getId();

        File publDir = new File(mCacheDir, id);
        // This getter creates the descriptor directory as a side effect.
        publDir.mkdir();

        return new File(publDir, getEncodedUrlString(descriptor.getSmallIconUrl()));
    }

    /**
     * @return full paths to be used for caching the images of page {@code pageIdx} of {@code section}.
     */
    public File[] getCacheFilesForPageImage(MediaDescriptor descriptor,
                                            MediaDescriptorSection section,
                                            int pageIdx) {
        String publicationId = descriptor.getId();
        PageInfo page = section.getPages()[pageIdx];
        File[] cachedFiles = new File[page.getImages().length];

        for (int i = 0; i < page.getImages().length; i++) {
            // A page with no images creates no directory.
            File publDir = new File(mCacheDir, publicationId);
            File sectionDir = new File(publDir, formatDate(section));
            sectionDir.mkdirs();

            File cachedImg = new File(sectionDir, getEncodedUrlString(page.getImages()[i]));

            cachedFiles[i] = cachedImg;
        }

        return cachedFiles;
    }

    /**
     * WARNING - should run on a background thread
     */
    private static boolean downloadFiles(File[] cachedFiles, String[] imgUrls, boolean resize) {
        // Every file is attempted even after one fails. The result is false if any one fails.
        // imgUrls must be at least as long as cachedFiles.
        boolean isSuccess = true;

        for (int i = 0; i < cachedFiles.length; i++) {
            if (!downloadFile(cachedFiles[i], imgUrls[i], resize)) {
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * WARNING - should run on a background thread
     * 
     * @return {@code true} if successful. If the file is already cached, return {@code true}.
     */
    private static boolean downloadFile(File cachedFile, String imgUrl, boolean resize) {
        // An existing file counts as success without any download or URL check.
        if (cachedFile.exists()) {
            Log.d(className, "Cache file found: " + cachedFile.getPath());
            return true;
        }
        Log.d(className, "Cache file not found: " + cachedFile.getPath());
        Log.d(className, "Attempting to fetch url " + imgUrl);

        if (!Patterns.WEB_URL.matcher(imgUrl).matches()) {
            Log.d(className, "Invalid url: " + imgUrl);
            return false;
        }

        boolean isSuccess = true;
        // Downloading and resizing go to a .tmp file, so a partial or failed download never sits
        // at the cache path, where it would later count as cached.
        File temp = new File(cachedFile.getPath() + ".tmp");

        try {
            isSuccess = Helpers.safeGetFileFromWeb(imgUrl, temp).isSuccess();

            if (isSuccess && resize) {
                isSuccess = resizeImage(temp);
            }

            if (isSuccess) {
                // remove any existing target before renaming
                cachedFile.delete();
                isSuccess = temp.renameTo(cachedFile);
            }
        } finally {
            // This runs on every path, including exceptions, so no .tmp file is left behind.
            if (temp.exists()) {
                temp.delete();
            }
        }

        return isSuccess;
    }

    private static boolean resizeImage(File cached)
    {
        try {
            resizeImageImpl(cached);
            return true;
        } catch (IOException e) {
            Log.e(className, "Failed to resize image", e);
            return false;
        }
    }

    private static void resizeImageImpl(File cached) throws IOException
    {
        Log.d(TAG, "Attempting hi-res resizing");
        Helpers.Func<Bitmap> resize = new Helpers.Func<Bitmap>() {
            @Override
            public Bitmap run()
            {
                return ImageHelpers.decodeSampledBitmapFromFile(cached, LARGE_PHOTO_WIDTH);
            }
        };

        Bitmap downsized = Helpers.retryOOM(resize, null, 3);

        // When the first decode gives no bitmap, a lossy decode at the same width is tried.
        if (downsized == null) {
            Log.d(TAG, "Attempting lo-res resizing");
            downsized = ImageHelpers.decodeSampledBitmapFromFileLossy(cached, LARGE_PHOTO_WIDTH);
        }

        if (downsized == null) {
            Log.d(TAG, "Resizing failed");
            // This returns normally, so resizeImage reports success and the downloaded file is
            // kept at its original size.
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cached);
            // The file is rewritten in place as JPEG at quality 95, whatever its original format.
            downsized.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    public String[] getNewsPageImageURLs(MediaDescriptor descriptor,
                                         MediaDescriptorSection section,
                                         int pageIdx) {
        Preconditions.checkNotNull(descriptor);
        Preconditions.checkNotNull(section);
        // The range is checked against getPages().length here, not getNumPages().
        Preconditions.checkArgument(pageIdx >= 0 && pageIdx < section.getPages().length);

        String mediaDescriptorId = descriptor.getId();
        PageInfo page = section.getPages()[pageIdx];
        File publDir = new File(mCacheDir, mediaDescriptorId);
        File sectionDir = new File(publDir, formatDate(section));
        sectionDir.mkdirs();

        String[] imgUrls = page.getImages();
        String[] urls = new String[imgUrls.length];

        for (int i = 0; i < urls.length; i++) {
            String imgUrl = imgUrls[i];

            // This name must match getEncodedUrlString, or cached images are never found.
            File cachedImg = new File(sectionDir, imgUrl.replaceAll("[^0-9a-zA-Z]", "_"));
            if (cachedImg.exists()) {
                try {
                    URI localImgURI = new URI("file", "", cachedImg.getAbsolutePath(), null);
                    imgUrl = localImgURI.toString();
                    Log.d(className, "Using cached url");
                } catch (URISyntaxException e) {
                    Log.w(className, "Error parsing cached url", e);
                }
            } else {
                Log.d(className, "Not using cached url");
            }

            urls[i] = imgUrl;
        }

        return urls;
    }
}
