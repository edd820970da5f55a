package com.zenbevel.newsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.feedhost.FeedHost;
import com.zenbevel.newsreader.util.Helpers;
import com.zenbevel.newsreader.util.PreferencesHelper;
import com.zenbevel.newsreader.util.SafeDownloadResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FeedHost feed;

    @Before
    public void startFeed() throws Exception {
        feed = Host.startFeed();
    }

    @After
    public void stopFeed() throws Exception {
        if (feed != null) {
            feed.close();
        }
    }

    @Test
    public void refreshFillsTheListAndKeepsItThrough304AndOutage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.deliverStartedServices();

        File cache = new File(app.getFilesDir(), "descriptors.json");
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("El Eco del Valle"));
        assertEquals(5, allSectionCount(activity));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_fetch_descriptors, 0);
        Host.deliverStartedServices();
        assertEquals(5, allSectionCount(activity));

        feed.close();
        feed = null;
        toolbar.getMenu().performIdentifierAction(R.id.action_fetch_descriptors, 0);
        Host.deliverStartedServices();
        assertEquals(5, allSectionCount(activity));
    }

    @Test
    public void advancedCodeLoadsItsList() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("advanced_code", "list07").commit();
        DescriptorService service = newService();

        assertTrue(service.fetchDescriptorsFromWeb());

        assertEquals(1, service.getAllDescriptors().size());
        assertEquals("Diario de Prueba 07", service.getAllDescriptors().get(0).getTitle());
    }

    @Test
    public void feedNeedingANewerAppOpensVersionTooOld() throws Exception {
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "descriptors.json"))) {
            out.write("{\"success\":true,\"minAppVersion\":99,\"jsonVersion\":3,\"descriptors\":[]}");
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersionTooOldActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void etagIsSentAndAnswered304() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        SafeDownloadResult first = Helpers.safeGetFileFromWeb(FeedHost.sampleBaseUrl() + "list.json", body, null);
        assertTrue(first.isSuccess());
        assertNotNull(first.getEtag());
        assertTrue(body.size() > 0);

        SafeDownloadResult second = Helpers.safeGetFileFromWeb(FeedHost.sampleBaseUrl() + "list.json",
                new ByteArrayOutputStream(), first.getEtag());
        assertTrue(second.isNotModified());

        assertTrue(Helpers.safeGetFileFromWeb(FeedHost.sampleBaseUrl() + "nothing.json",
                new ByteArrayOutputStream(), null).isFailed());
    }

    @Test
    public void refreshDropsEmptySectionsAndKeepsFavorites() {
        PreferencesHelper preferences = newPreferences();
        preferences.setFavorites(Collections.singleton("gone-section"));
        DescriptorService service = newService();
        assertTrue(service.fetchDescriptorsFromWeb());

        MediaDescriptor eco = service.getDescriptorById("eco");
        assertNull(eco.getSectionById("eco-economia"));
        assertEquals(2, eco.getSections().size());

        eco.getSectionById("eco-portada").toggleOfflineCache();
        service.saveDescriptors();
        assertTrue(preferences.getFavorites().contains("gone-section"));

        // A new start reads the list again, and a refresh keeps the favourite.
        DescriptorService restarted = newService();
        assertTrue(restarted.getDescriptorById("eco").getSectionById("eco-portada").getOfflineCache());
        newPreferences().setDescriptorEtag(null);
        assertTrue(restarted.fetchDescriptorsFromWeb());
        assertTrue(restarted.getDescriptorById("eco").getSectionById("eco-portada").getOfflineCache());
        assertFalse(restarted.getDescriptorById("eco").getSectionById("eco-cultura").getOfflineCache());
    }

    @Test
    public void listIsStaleWhenMissingOrOlderThanAsked() {
        DescriptorService service = newService();
        assertTrue(service.lastCheckedBeforeHours(2));

        assertTrue(service.fetchDescriptorsFromWeb());
        assertFalse(service.lastCheckedBeforeHours(2));

        newPreferences().setLastDescriptorCheck(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        assertTrue(service.lastCheckedBeforeHours(2));
    }

    private PreferencesHelper newPreferences() {
        return new PreferencesHelper(app, (AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private DescriptorService newService() {
        return new DescriptorService(app, newPreferences());
    }

    private static int allSectionCount(MainActivity activity) {
        return Host.allSections(activity).getAdapter().getItemCount();
    }
}
