/*
 * Runs background update jobs one intent at a time: fetching descriptors, caching news page
 * images, or clearing the cache, chosen by which extra the intent carries. onHandleIntent takes a
 * process-wide partial wake lock, calls AlarmReceiver.completeWakefulIntent, resets the static
 * cancel flag and then dispatches, releasing the lock in finally even when a job throws. Page
 * downloads are queued as deferred dispatchers built from every descriptor section marked for
 * offline cache, then run in order until the queue is empty or cancelRunningOperations sets the
 * flag. Progress and completion go out as local broadcasts sharing the UPDATE_CACHE_RESPONSE
 * action, each carrying one extra whose value lies between 0 and 100.
 */
package com.zenbevel.newsreader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.util.PersistentLogger;
import com.zenbevel.newsreader.util.PreferencesHelper;

import java.io.File;
import java.util.LinkedList;

import javax.inject.Inject;

public final class DownloaderIntentService extends IntentService {

    /**
     * Upper end of the progress scale; finish broadcasts always carry this value.
     */
    public static final int MAX_PROGRESS_VALUE = 100;
    protected static final String TAG = DownloaderIntentService.class.getName();
    /**
     * Shared by every instance and only touched inside static synchronized methods; it is created
     * lazily and set back to null on release.
     */
    private static volatile PowerManager.WakeLock sWakeLock = null;
    /**
     * Volatile so a cancel set from another thread is seen at the next loop check in cacheImages;
     * startOperation clears it at the start of each intent, so a cancel issued before an intent
     * starts has no effect on it.
     */
    private static volatile boolean sCancelOperation = false;
    @Inject
    protected Downloader mDownloader;
    @Inject
    protected DescriptorService mDescriptorService;
    @Inject
    protected ConnectivityManager mConnectivityManager;
    @Inject
    protected PreferencesHelper mPreferences;

    private final Object mCacheUpdateLock = new Object();

    private LocalBroadcastManager mBroadcastManager;

    /**
     * Set under mCacheUpdateLock when a cacheImages run begins, so an overlapping call returns at
     * once instead of starting a second download pass.
     */
    private boolean mIsFetchingImages = false;
    /**
     * Recorded per intent and read by downloadAllowed when each page is about to be fetched.
     */
    private boolean mIsTimerUpdate;

    public DownloaderIntentService() {
        super(DownloaderIntentService.class.getSimpleName());
    }

    /**
     * Takes effect only at the next check in the cacheImages loop; a page download already in
     * progress runs to completion.
     */
    public static synchronized void cancelRunningOperations() {
        sCancelOperation = true;
    }

    private static synchronized void startOperation() {
        sCancelOperation = false;
    }

    /**
     * A wake lock is reference-counted by default, so the isHeld check keeps repeated calls from
     * stacking acquisitions that a single release would not undo.
     */
    private static synchronized void acquireWakeLock(Context context) {
        if (sWakeLock == null) {
            PersistentLogger.log(TAG, "WakeLock is null, creating");
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        if (!sWakeLock.isHeld()) {
            PersistentLogger.log(TAG, "WakeLock not held, acquiring");
            sWakeLock.acquire();
        }
    }

    /**
     * The lock is discarded after release, so the next acquireWakeLock creates a fresh one.
     */
    private static synchronized void releaseWakeLock() {
        if (sWakeLock != null) {
            if (sWakeLock.isHeld()) {
                PersistentLogger.log(TAG, "WakeLock is held at release time");
                sWakeLock.release();
                PersistentLogger.log(TAG, "WakeLock released");
            }
            PersistentLogger.log(TAG, "Setting WakeLock to null");
            sWakeLock = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The injected fields are null until this runs.
        NewsReaderApplication.applicationComponent(this).inject(this);
    }

    /**
     * Returns null if getInstance throws a NullPointerException; broadcastMessage then sends
     * nothing.
     */
    private LocalBroadcastManager getBroadcastManager() {
        if (mBroadcastManager == null) {
            try {
                mBroadcastManager = LocalBroadcastManager.getInstance(this);
            } catch (NullPointerException e) {
                Log.w(TAG, "Cannot get local broadcast manager", e);
            }
        }
        return mBroadcastManager;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            PersistentLogger.log(TAG, "Will acquire WakeLock");
            // The service's own lock is held before completeWakefulIntent is called, so the device
            // is kept awake between the hand-off and the work.
            acquireWakeLock(this);
            PersistentLogger.log(TAG, "WakeLock acquired");
            AlarmReceiver.completeWakefulIntent(intent);
            startOperation();
            mIsTimerUpdate = intent.hasExtra(Constants.TIMER_UPDATE);
            // Only the first matching extra in this order is handled; an intent with none of them
            // just takes and releases the wake lock.
            if (intent.hasExtra(Constants.UPDATE_CACHE)) {
                cacheImages(false);
            } else if (intent.hasExtra(Constants.UPDATE_DESCRIPTORS_AND_COVERS)) {
                updateDescriptors(true);
            } else if (intent.hasExtra(Constants.UPDATE_DESCRIPTORS)) {
                updateDescriptors(false);
            } else if (intent.hasExtra(Constants.UPDATE_DESCRIPTORS_AND_CACHE)) {
                // Runs two cache passes: updateDescriptors(true) fetches first pages only, then
                // cacheImages(false) fetches every page.
                updateDescriptors(true);
                cacheImages(false);
            } else if (intent.hasExtra(Constants.CLEAR_CACHE)) {
                clearCache();
            }
        } finally {
            releaseWakeLock();
        }
    }

    private void clearCache() {
        mDownloader.clearCacheDirFull();
        sendFinishCache();
    }

    /**
     * A failed fetch is logged and rethrown, which skips both finish broadcasts. When
     * cacheFirstPages is true, UPDATE_CACHE_FINISHED is sent twice, once by cacheImages and once
     * here.
     */
    private void updateDescriptors(boolean cacheFirstPages) {
        try {
            PersistentLogger.log(TAG, "Starting download of descriptors");
            mDescriptorService.fetchDescriptorsFromWeb();
        } catch (Throwable t) {
            PersistentLogger.log(TAG, "Exception downloading descriptors!", t);
            throw t;
        }
        PersistentLogger.log(TAG, "Finish download of descriptors");
        sendFinishDescriptors();
        if (cacheFirstPages) {
            PersistentLogger.log(TAG, "Starting section pages download");
            cacheImages(true);
            PersistentLogger.log(TAG, "Finish section pages download");
        }
        sendFinishCache();
    }

    /**
     * Retrieves all news page images that are listed in all descriptors
     */
    private void cacheImages(boolean onlyFirstPage) {
        // The check and set share the lock; a caller that finds a run active returns without
        // sending any broadcast.
        synchronized (mCacheUpdateLock) {
            if (mIsFetchingImages)
                return;
            mIsFetchingImages = true;
        }

        final LinkedList<DownloadDispatcher> dispatchers = getDispatchers(onlyFirstPage);
        // Kept as a float so sendProgress divides without integer truncation. For example, 3 of 8
        // completed gives 3 / 8 * 100 = 37.5, which is sent as 37. With no dispatchers the loop
        // never runs, so there is no division by zero.
        final float totalRequests = dispatchers.size();
        int completedRequests = 0;
        mDownloader.clearCacheDir();
        // On cancel, the remaining dispatchers are dropped, but the finish broadcast below is
        // still sent.
        while (dispatchers.size() > 0 && !sCancelOperation) {
            final DownloadDispatcher dispatcher = dispatchers.removeFirst();
            final Downloader.DownloadResult downloadResult = dispatcher.execute();
            completedRequests++;
            sendProgress(completedRequests, totalRequests);
            // Both log lines read files[0], so every result is expected to carry at least one
            // file.
            File[] files = downloadResult.getFiles();
            if (downloadResult.isSuccess()) {
                PersistentLogger.log(TAG, "Successfully downloaded file: " + files[0].getPath());
            } else {
                PersistentLogger.log(TAG, "Could not download file: " + files[0].getPath());
            }
        }

        mIsFetchingImages = false;
        sendFinishCache();
    }

    private void sendProgress(float completedRequests, float totalRequests) {
        broadcastMessage(Constants.UPDATE_CACHE_PROGRESS, (int) (completedRequests / totalRequests * MAX_PROGRESS_VALUE));
    }

    protected void sendFinishCache() {
        broadcastMessage(Constants.UPDATE_CACHE_FINISHED, MAX_PROGRESS_VALUE);
    }

    protected void sendFinishDescriptors() {
        broadcastMessage(Constants.UPDATE_DESCRIPTORS_FINISHED, MAX_PROGRESS_VALUE);
    }

    private void broadcastMessage(String intentBaseName, int progress) {
        final LocalBroadcastManager broadcastManager = getBroadcastManager();
        if (broadcastManager == null) return;
        final Intent updateIntent = new Intent();
        updateIntent.setAction(Constants.UPDATE_CACHE_RESPONSE);
        updateIntent.putExtra(intentBaseName, progress);
        broadcastManager.sendBroadcast(updateIntent);
    }


    /**
     * Only timer-triggered updates with the WiFi-only preference are restricted; every other run
     * is allowed. The check is made per page, so losing WiFi mid-run turns the remaining pages
     * into failed results.
     */
    private boolean downloadAllowed() {
        if (mIsTimerUpdate && mPreferences.isSyncOnWiFiOnly()) {
            NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo != null && networkInfo.isConnected();
        }
        return true;
    }

    /**
     * The queue is built up front so its size is known for progress, while each download decision
     * is deferred until execute.
     */
    private interface DownloadDispatcher {
        Downloader.DownloadResult execute();
    }

    private LinkedList<DownloadDispatcher> getDispatchers(boolean onlyFirstPage) {
        final LinkedList<DownloadDispatcher> dispatchers = new LinkedList<DownloadDispatcher>();
        for (MediaDescriptor descriptor : mDescriptorService.getAllDescriptors()) {
            for (MediaDescriptorSection section : descriptor.getSections()) {
                if (!section.getOfflineCache()) {
                    continue;
                }
                // For a section with 5 pages, onlyFirstPage gives 1 dispatcher (page 0); otherwise
                // it gives 5 (pages 0 to 4).
                final int pagesCap = onlyFirstPage ? 1 : Integer.MAX_VALUE;
                final int numPages = Math.min(section.getNumPages(), pagesCap);
                for (int pageIndex = 0; pageIndex < numPages; ++pageIndex) {
                    dispatchers.add(pageDispatcher(descriptor, section, pageIndex));
                }
            }
        }
        return dispatchers;
    }

    /**
     * downloadAllowed is evaluated when execute runs, not when the dispatcher is created; a
     * refused page still returns a result, so the loop counts it toward progress.
     */
    private DownloadDispatcher pageDispatcher(final MediaDescriptor desc, final MediaDescriptorSection section, final int pageNum) {
        return new DownloadDispatcher() {
            @Override
            public Downloader.DownloadResult execute() {
                if (downloadAllowed()) {
                    return mDownloader.fetchNewsPageImageSync(desc, section, pageNum);
                } else {
                    return mDownloader.failFetchNewsPageImageSync(desc, section, pageNum);
                }
            }
        };
    }
}
