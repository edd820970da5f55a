/*
 * Checks the daily sync: the settings screen that shows and changes the sync time and auto sync,
 * and the alarm scheduled from them and again after boot. It also checks the Wi-Fi-only rule in
 * AlarmReceiver and DownloaderIntentService, and the cache runs that save every page of the
 * favourite sections, stop when cancelled and drop stale files. Before each test the feed is
 * started and a local broadcast receiver collects progress values and sets finished, so tests can
 * read what a cache run reported. runService starts the service with boolean extras and runs it at
 * once; cached builds the expected file of one page from CACHE.
 */
package com.zenbevel.newsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.zenbevel.newsreader.feedhost.FeedHost;
import com.zenbevel.newsreader.util.PreferencesHelper;
import com.zenbevel.newsreader.util.TimePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Format arguments are newspaper, timestamp folder, section and page. cached("tribuna",
     * TRIBUNA, "tribuna_deportes", 1) gives a path under image-cache/tribuna/ plus the TRIBUNA
     * folder, ending in tribuna_deportes_1_png.
     */
    private static final String CACHE = "image-cache/%s/%d/http___127_0_0_1_8765_pages_%s_%d_png";
    /**
     * Folder names the pages of each newspaper are cached under; they are only compared as given.
     */
    private static final long TRIBUNA = 1765872000000L;
    private static final long ECO = 1765785600000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Progress percentages in the order they were broadcast; a broadcast that lacked the value
     * would add -1.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Reset by runService before each run, so it reflects only the latest run.
     */
    private boolean finished;
    private FeedHost feed;

    @Before
    public void start() throws Exception {
        feed = Host.startFeed();
        // Registered for each test instance, so progress and finished never carry over from
        // another test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra(Constants.UPDATE_CACHE_PROGRESS)) {
                    progress.add(intent.getIntExtra(Constants.UPDATE_CACHE_PROGRESS, -1));
                } else if (intent.hasExtra(Constants.UPDATE_CACHE_FINISHED)) {
                    finished = true;
                }
            }
        }, new IntentFilter(Constants.UPDATE_CACHE_RESPONSE));
    }

    @After
    public void stopFeed() throws Exception {
        feed.close();
    }

    @Test
    public void settingsShowAndChangeTheSync() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        SettingsActivity settings = Robolectric
                .buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(settings.getSupportActionBar());
        SettingsActivity.GeneralPreferenceFragment fragment = null;
        // Finds the general preference fragment among those attached; findPreference is then
        // called on it.
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof SettingsActivity.GeneralPreferenceFragment) {
                fragment = (SettingsActivity.GeneralPreferenceFragment) f;
            }
        }
        Preference syncTime = fragment.findPreference("sync_time");
        // The summary shows the default sync time before anything is changed.
        assertEquals("Las páginas se descargan cada día a las 06:00", syncTime.getSummary());
        assertEquals("1.0", fragment.findPreference("app_version").getSummary());
        // The start's refresh ends while Settings is open, and writes the app's own values.
        Host.deliverStartedServices();
        // An etag written by the refresh shows that the app's own values land in the same
        // preferences the settings read.
        assertTrue(preferences.contains("descriptor_etag"));

        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Item 0 of the screen is the sync time and opens its dialog; item 1 below toggles auto
        // sync.
        screen.onItemClick(null, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ((TimePreference) syncTime).getDialog();
        // The TimePicker is found by walking the dialog's view tree.
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Confirming the new time updates four things: the summary, the stored HH:mm string, the
        // next alarm and an analytics log line.
        assertEquals("Las páginas se descargan cada día a las 07:30", syncTime.getSummary());
        assertEquals("07:30", preferences.getString("sync_time", null));
        Calendar alarm = Calendar.getInstance();
        // The trigger time is read back in the local calendar, so hour and minute match the picked
        // 07:30.
        alarm.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, alarm.get(Calendar.MINUTE));
        assertTrue(logged("change_sync_time: 07:30"));

        // Turning auto sync off stores false and removes the scheduled alarm.
        screen.onItemClick(null, null, 1, 0);
        assertFalse(preferences.getBoolean("auto_sync", true));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(logged("change_preference: auto_sync false"));
    }

    @Test
    public void alarmCachesEveryPageOfTheFavorites() throws Exception {
        // Two favourites in different newspapers, with Wi-Fi up, so the timer run is allowed to
        // cache.
        preferences.edit().putStringSet("favorites", new HashSet<>(Arrays.asList("tribuna-portada", "eco-portada"))).commit();
        setWifi(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Services started during MainActivity's setup are dropped, so the next started service is
        // the one the alarm leads to.
        shadowOf(app).clearStartedServices();

        // Sending the alarm's PendingIntent is what the system would do when the alarm fires.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Host.settle();
        // peek leaves the intent queued for deliverStartedServices, which runs it below.
        Intent started = shadowOf(app).peekNextStartedService();
        assertTrue(started.getBooleanExtra(Constants.UPDATE_DESCRIPTORS_AND_CACHE, false));
        assertTrue(started.getBooleanExtra(Constants.TIMER_UPDATE, false));
        Host.deliverStartedServices();

        // Every page of both favourites is cached, three for La Tribuna and two for El Eco, while
        // the Deportes section, not a favourite here, gets nothing.
        for (int page = 1; page <= 3; page++) {
            assertTrue(cached("tribuna", TRIBUNA, "tribuna_portada", page).exists());
        }
        assertTrue(cached("eco", ECO, "eco_portada", 1).exists());
        assertTrue(cached("eco", ECO, "eco_portada", 2).exists());
        assertFalse(cached("tribuna", TRIBUNA, "tribuna_deportes", 1).exists());
        // The last progress value is 100, and finished shows the run also reported its end.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(finished);
    }

    @Test
    public void bootSchedulesTheAlarmAgain() throws Exception {
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // ACTION_BOOT_COMPLETED is sent through the application, and the receiver it reaches must
        // schedule the alarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();

        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void wifiOnlySyncNeedsWifi() throws Exception {
        preferences.edit().putStringSet("favorites", new HashSet<>(Arrays.asList("tribuna-deportes"))).commit();
        // With Wi-Fi down and no only_wifi value stored, the alarm starts no service.
        setWifi(false);
        new AlarmReceiver().onReceive(app, new Intent());
        // getNextStartedService removes what it returns, so each check here sees only the
        // preceding onReceive.
        assertNull(shadowOf(app).getNextStartedService());

        // With Wi-Fi only turned off, mobile data is enough to start the sync.
        preferences.edit().putBoolean("only_wifi", false).commit();
        new AlarmReceiver().onReceive(app, new Intent());
        assertNotNull(shadowOf(app).getNextStartedService());

        // With auto sync off, nothing starts whatever the network.
        preferences.edit().putBoolean("auto_sync", false).commit();
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        // A timer run that finds Wi-Fi down with Wi-Fi only set fails its pages.
        preferences.edit().putBoolean("only_wifi", true).commit();
        runService(Constants.UPDATE_DESCRIPTORS_AND_CACHE, Constants.TIMER_UPDATE);
        assertFalse(cached("tribuna", TRIBUNA, "tribuna_deportes", 1).exists());
        assertTrue(finished);

        // A plain UPDATE_CACHE run, not marked as a timer run, caches the page with Wi-Fi still
        // down.
        runService(Constants.UPDATE_CACHE);
        assertTrue(cached("tribuna", TRIBUNA, "tribuna_deportes", 1).exists());
    }

    @Test
    public void alarmIsSetForTheNextSyncTime() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar earlier = (Calendar) now.clone();
        // earlier's time of day has just passed and later's is still ahead. At 10:00, the alarm
        // for 09:59 is due tomorrow and the one for 10:02 today.
        earlier.add(Calendar.MINUTE, -1);
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 2);

        // Moved to the next day because a sync time already past today is expected to fire
        // tomorrow.
        earlier.add(Calendar.DATE, 1);
        assertAlarmAt(earlier);
        assertAlarmAt(later);
    }

    @Test
    public void cancelStopsBetweenPages() throws Exception {
        preferences.edit().putStringSet("favorites", new HashSet<>(Arrays.asList("tribuna-portada"))).commit();
        runService(Constants.UPDATE_DESCRIPTORS);
        progress.clear();
        // The JVM's URL connections ask the default ResponseCache before each request, so this
        // hook runs as page 2 is requested. Returning null lets the request go on to the feed.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if (uri.getPath().endsWith("tribuna-portada-2.png")) {
                    DownloaderIntentService.cancelRunningOperations();
                }
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) throws IOException {
                return null;
            }
        });
        try {
            runService(Constants.UPDATE_CACHE);
        } finally {
            // ResponseCache.setDefault is JVM-wide, so the hook is removed even if the run throws.
            ResponseCache.setDefault(null);
        }

        // The cancel lands while page 2 is being fetched: page 2 is still saved, and the run stops
        // before page 3.
        assertTrue(cached("tribuna", TRIBUNA, "tribuna_portada", 2).exists());
        assertFalse(cached("tribuna", TRIBUNA, "tribuna_portada", 3).exists());
        // Progress after page k of 3 is 33 for k=1 and 66 for k=2, consistent with truncating
        // k*100/3. The cancelled run never reports 100 but still reports that it finished.
        assertEquals(Arrays.asList(33, 66), progress);
        assertTrue(finished);
    }

    @Test
    public void cachingDropsStaleImages() throws Exception {
        preferences.edit().putStringSet("favorites", new HashSet<>(Arrays.asList("tribuna-deportes"))).commit();
        runService(Constants.UPDATE_DESCRIPTORS);
        // A Deportes page under a timestamp folder older than the current one stands for a cached
        // image from an earlier edition.
        File stale = new File(app.getFilesDir(), String.format(CACHE, "tribuna", 1L, "tribuna_deportes", 1));
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        runService(Constants.UPDATE_CACHE);

        // Caching removes the old folder's file while saving the current edition's pages.
        assertFalse(stale.exists());
        assertTrue(cached("tribuna", TRIBUNA, "tribuna_deportes", 2).exists());
    }

    private void assertAlarmAt(Calendar time) {
        // The sync time is stored as zero-padded HH:mm, as the settings screen writes it.
        preferences.edit().putString("sync_time",
                String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE))).commit();
        new PreferencesHelper(app, alarms).setupSyncAlarm();
        // Seconds and milliseconds are cleared because the stored time has only hours and minutes.
        // The trigger must then be within one second of the expected time.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        long trigger = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(trigger + " vs " + time.getTimeInMillis(), Math.abs(trigger - time.getTimeInMillis()) < 1000);
    }

    private void runService(String... extras) throws InterruptedException {
        Intent intent = new Intent(app, DownloaderIntentService.class);
        for (String extra : extras) {
            // Each extra is passed as a true boolean, so the service can be asked for several
            // actions at once.
            intent.putExtra(extra, true);
        }
        // Cleared before starting, so finished shows whether this run reported its end.
        finished = false;
        app.startService(intent);
        Host.deliverStartedServices();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported connected or not, and mobile data is always connected; the active
        // network is Wi-Fi when it is up, otherwise mobile.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? wifi : mobile);
    }

    private File cached(String newspaper, long timestamp, String section, int page) {
        // Builds a page file under the files dir from CACHE; the file need not exist.
        return new File(app.getFilesDir(), String.format(CACHE, newspaper, timestamp, section, page));
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsHelpers")) {
            // Matches only a whole log message under the AnalyticsHelpers tag, so a prefix of an
            // event is not enough.
            if (item.msg.equals(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search through the view tree; returns the first view of the given type, or null
     * when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
