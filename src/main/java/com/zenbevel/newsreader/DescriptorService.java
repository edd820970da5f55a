/*
 * Keeps the list of media descriptors in memory, backed by a JSON file in the app's files
 * directory and refreshed from a web feed. Reads go through getWSResponse, which loads the file on
 * first use and falls back to an empty response. fetchDescriptorsFromWeb downloads with the stored
 * etag, parses the response, re-marks favorite sections from preferences, prunes empty sections
 * and writes the file back. Favorites live in preferences: they are copied onto each section's
 * offline-cache flag when a response is taken in, and written back from those flags on every save.
 */
package com.zenbevel.newsreader;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.dto.WebServiceResponse;
import com.zenbevel.newsreader.util.Helpers;
import com.zenbevel.newsreader.util.PreferencesHelper;
import com.zenbevel.newsreader.util.SafeDownloadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Responsible for caching json publication descriptors from the json.
 *
 */
@Singleton
final class DescriptorService {

    private static final String LOG_TAG = DescriptorService.class.getName();
    /**
     * Name of the cache file, which the constructor places under the application files directory.
     */
    private static final String DESCRIPTOR_CACHE_FILE = "descriptors.json";

    /**
     * Minimum cache json version required.
     *
     */
    private static final int MIN_DESCRIPTOR_CACHE_JSON_VERSION = 3;

    private final Gson gson = new Gson();
    /**
     * Null until the first load. It is volatile so that the unsynchronized null check in
     * getWSResponse sees a response set under the lock by another thread.
     */
    private volatile WebServiceResponse mWSResponse = null;
    private final File mDescriptorCacheFile;
    private final PreferencesHelper mPreferencesHelper;

    /**
     * @return The URL to use for fetching the json.
     */
    private String getJsonUrl() {
        // The feed host can be pointed elsewhere, e.g. at a copy on this machine, with the system
        // property newsreader.feedBaseUrl.
        String base = System.getProperty("newsreader.feedBaseUrl", "https://s3.amazonaws.com/feeds.example/v2/");
        String advancedCode = mPreferencesHelper.getAdvancedCode();
        // A code beginning with list names the feed file itself, so list-test gives base +
        // list-test.json. Any other code, including an empty one, falls back to list.json.
        if (advancedCode.length() >= 4 && advancedCode.substring(0, 4).equals("list")) {
            return base + advancedCode + ".json";
        } else {
            return base + "list.json";
        }
    }

    /**
     * Responsible for caching json publication descriptors from the published json.
     *
     * @param applicationContext
     *            The application context.
     * @param preferencesHelper
     *            The {@link PreferencesHelper} instance.
     */
    @Inject
    public DescriptorService(Context applicationContext, PreferencesHelper preferencesHelper) {
        mDescriptorCacheFile = new File(applicationContext.getFilesDir(), DESCRIPTOR_CACHE_FILE);
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Gets the full web service response from the cache, or an empty one if nothing is cached.
     *
     * @return the web service response
     */
    public WebServiceResponse getWSResponse() {
        // Loads lazily. loadDescriptorsFromCache is synchronized, so concurrent first callers load
        // one after another.
        if (mWSResponse == null) {
            loadDescriptorsFromCache();
        }

        // Still null when the file is missing, unreadable or too old. The empty response means
        // callers never get null here.
        if (mWSResponse == null) {
            mWSResponse = new WebServiceResponse();
        }

        return mWSResponse;
    }

    public List<MediaDescriptor> getAllDescriptors() {
        return getWSResponse().getDescriptors();
    }

    public MediaDescriptor getDescriptorById(String id) {
        Preconditions.checkNotNull(id, "id");
        return getWSResponse().getDescriptorById(id);
    }

    /**
     * @return Whether the json is missing completely or is stale. If {@code true}, {@link #fetchDescriptorsFromWeb()} needs to be called.
     */
    public boolean lastCheckedBeforeHours(double hours) {
        if (!mDescriptorCacheFile.exists()) {
            return true;
        }

        long lastCheck = mPreferencesHelper.getLastDescriptorCheck();
        // Converts hours to milliseconds, truncated: 1.5 hours gives 5,400,000.
        long threshold = (long) (hours * 60.0 * 60.0 * 1000.0);

        // The data counts as stale once the elapsed time reaches the threshold. With hours of 0 it
        // reports stale unless the stored check time lies in the future.
        return System.currentTimeMillis() - lastCheck >= threshold;
    }

    /**
     * Fetches the publication json from the web and save it to the internal storage.
     *
     * @return {@code true} if the download did not fail and any new json was parsed and stored
     */
    public boolean fetchDescriptorsFromWeb() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String etag = mPreferencesHelper.getDescriptorEtag();
        // The stored etag is sent with the request, and any body is collected in memory.
        SafeDownloadResult result = Helpers.safeGetFileFromWeb(getJsonUrl(), out, etag);

        // A result can be neither a success nor a failure. That case counts as fetched and leaves
        // the in-memory response and the file untouched.
        boolean notFailed = !result.isFailed();
        boolean fetched = false;

        if (result.isSuccess()) {
            try {
                String json = out.toString(Constants.UTF8);
                // Flags favorite sections before the response becomes visible. Saving with cleanup
                // then prunes empty sections and writes the file.
                replaceWSResponse(gson.fromJson(json, WebServiceResponse.class));
                saveDescriptors(true);
                // The new etag is stored only after parsing and the save call, so invalid JSON
                // leaves the old etag in place.
                mPreferencesHelper.setDescriptorEtag(result.getEtag());
                fetched = notFailed;
            } catch (JsonSyntaxException e) {
                Log.d(LOG_TAG, "Invalid json", e);
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Unsupported encoding! This should not happen", e);
            }
        } else {
            fetched = notFailed;
        }

        // The check time advances only when fetched is true. A failed or unparsable download
        // therefore keeps lastCheckedBeforeHours reporting stale.
        if (!result.isFailed() && fetched) {
            mPreferencesHelper.setLastDescriptorCheck(System.currentTimeMillis());
        }

        return fetched;
    }

    /**
     * True when any section of any descriptor carries the offline-cache flag, which
     * replaceWSResponse sets from the stored favorites.
     */
    public boolean hasFavoriteSections()
    {
        List<MediaDescriptor> descriptors = getAllDescriptors();

        for (MediaDescriptor md : descriptors) {
            List<MediaDescriptorSection> sections = md.getSections();
            for (MediaDescriptorSection s : sections) {
                if (s.getOfflineCache()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Synchronized so that a web fetch and a cache load do not interleave their updates of
     * mWSResponse.
     */
    private synchronized void replaceWSResponse(WebServiceResponse wsResponse)
    {
        List<MediaDescriptor> descriptors = wsResponse.getDescriptors();
        for (MediaDescriptor md : descriptors) {
            List<MediaDescriptorSection> sections = md.getSections();
            for (MediaDescriptorSection s : sections) {
                // The stored favorites decide this flag and override whatever the JSON carried.
                s.setOfflineCache(mPreferencesHelper.isFavorite(s.getId()));
            }
        }

        mWSResponse = wsResponse;
    }


    /**
     * Remove empty sections and descriptors left without sections
     */
    private void cleanupDescriptors() {
        // Runs only on a success response and leaves any other response as it is. Both callers
        // hold the instance lock.
        if (mWSResponse != null && mWSResponse.isSuccessResponse()) {
            List<MediaDescriptor> newDescriptors = new ArrayList<MediaDescriptor>();

            for (MediaDescriptor md : mWSResponse.getDescriptors()) {
                Log.d(LOG_TAG, "Processing descriptor: " + md.getTitle());
                List<MediaDescriptorSection> newSections = new ArrayList<MediaDescriptorSection>();
                for (MediaDescriptorSection s : md.getSections()) {
                    Log.d(LOG_TAG, "Processing section: " + s.getTitle() + " is cached : " + Boolean.toString(s.getOfflineCache()));
                    // Sections with zero pages are dropped. A descriptor left with no sections is
                    // dropped entirely.
                    if (s.getNumPages() == 0) {
                        Log.d(LOG_TAG, "Empty section " + s.getTitle());
                    } else {
                        newSections.add(s);
                    }
                }

                Log.d(LOG_TAG, "descriptor with sections: " + newSections.size());

                if (newSections.size() > 0) {
                    newDescriptors.add(MediaDescriptor.copyWithSections(md, newSections));
                }
            }

            // Builds a new response from copies of the kept descriptors and carries over the two
            // version fields.
            mWSResponse = new WebServiceResponse(newDescriptors,
                                                 mWSResponse.getMinAppVersion(),
                                                 mWSResponse.getJsonVersion());
        }
    }

    /**
     * Loads the publication descriptor from with respect to the caching scheme.
     */
    private synchronized void loadDescriptorsFromCache() {
        try {
            if (!mDescriptorCacheFile.exists()) {
                return;
            }
            FileInputStream in = new FileInputStream(mDescriptorCacheFile);
            InputStreamReader isr = new InputStreamReader(in, Constants.UTF8Charset);

            WebServiceResponse cachedResponse;
            try {
                cachedResponse = gson.fromJson(isr, WebServiceResponse.class);
            } finally {
                isr.close();
            }

            // Gson yields null for an empty file, which leaves nothing loaded.
            if (cachedResponse == null) {
                return;
            }

            // Files that are too old are ignored. These early returns also skip the cleanup at the
            // end, which runs only after a successful load or a read error.
            if (cachedResponse.getJsonVersion() < MIN_DESCRIPTOR_CACHE_JSON_VERSION) {
                return;
            }

            replaceWSResponse(cachedResponse);

            Log.d(LOG_TAG, "Loaded descriptors from cache");
        } catch (JsonSyntaxException ex) {
            Log.d(LOG_TAG, "Failed to load cache", ex);
        } catch (IOException e) {
            Log.d(LOG_TAG, "Failed to load cache", e);
        }

        // drop empty sections after each cache load
        cleanupDescriptors();
    }

    /**
     *
     * Saves the current state of publication descriptors.
     */
    public void saveDescriptors() {
        // This public save writes the current state without pruning sections.
        saveDescriptors(false);
    }

    private synchronized void saveDescriptors(boolean cleanup) {
        if (cleanup) {
            cleanupDescriptors();
        }
        // Favorites are written to preferences from the sections' flags before the file is
        // written.
        storeFavorites();

        try {
            if (!mDescriptorCacheFile.exists()) {
                mDescriptorCacheFile.createNewFile();
            }

            // Opened without append, so each save replaces the whole file.
            FileOutputStream out = new FileOutputStream(mDescriptorCacheFile, false);
            OutputStreamWriter osw = new OutputStreamWriter(out, Constants.UTF8Charset);

            String json = gson.toJson(mWSResponse);
            try {
                osw.write(json);
            } finally {
                osw.close();
            }

            Log.d(LOG_TAG, "Saved descriptors");
        } catch (IOException e) {
            Log.d(LOG_TAG, "Error saving descriptors", e);
        }
    }

    private void storeFavorites()
    {
        // The previous favorites are needed to keep ids that no current section carries.
        final Set<String> favorites = mPreferencesHelper.getFavorites();

        Set<String> newFavorites = new HashSet<>();
        Set<String> valid = new HashSet<>();

        // Goes through getWSResponse, which may load the cache file if nothing is in memory yet.
        List<MediaDescriptor> descriptors = getWSResponse().getDescriptors();

        for (MediaDescriptor md : descriptors) {
            List<MediaDescriptorSection> sections = md.getSections();
            for (MediaDescriptorSection s : sections) {
                valid.add(s.getId());
                if (s.getOfflineCache()) {
                    newFavorites.add(s.getId());
                }
            }
        }

        // preserve favorites for removed descriptors/sections
        // e.g. - that might disappear and appear again
        for (String f : favorites) {
            // Example: stored favorites {a, b}, with a present and unflagged and c present and
            // flagged, give {c, b}. Here a is dropped because it is present but unflagged, and b
            // is kept because it is absent.
            if (!valid.contains(f)) {
                newFavorites.add(f);
            }
        }

        // Replaces the whole stored set.
        mPreferencesHelper.setFavorites(newFavorites);
    }
}
