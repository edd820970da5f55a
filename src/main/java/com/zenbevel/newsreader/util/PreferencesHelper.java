/*
 * Wraps the app's default SharedPreferences with typed access to favourites, sync settings, the
 * descriptor ETag, the last check time and the last installed version code, and schedules the
 * daily sync alarm from those settings. Defaults live in the getters, so an unset key reads as
 * true for the boolean switches, -1 for the install version and 0 for the last check.
 * setupSyncAlarm reads isAutoSync and the sync time, so it has to be called again after either
 * changes for the alarm to follow.
 */
package com.zenbevel.newsreader.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenbevel.newsreader.AlarmReceiver;
import com.zenbevel.newsreader.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

public final class PreferencesHelper {

    private static final String DESCRIPTOR_ETAG = "descriptor_etag";

    private final SharedPreferences mPreferences;

    private final Context mContext;
    private final AlarmManager mAlarmManager;

    @Inject
    public PreferencesHelper(Context context, AlarmManager alarmManager) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        //noinspection ConstantConditions
        mContext = context;
        mAlarmManager = alarmManager;
    }

    public Set<String> getFavorites() {
        Set<String> favorites = mPreferences.getStringSet("favorites", null);
        if (favorites == null) {
            //create empty one
            favorites = new HashSet<>();
        } else {
            //create copy so callers do not modify the stored set
            favorites = new HashSet<>(favorites);
        }

        return favorites;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a read right
     * after this sees the new set.
     */
    public void setFavorites(Set<String> favorites) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putStringSet("favorites", favorites);
        editor.apply();
    }

    /**
     * Every call reads and copies the whole set, so call getFavorites() once when testing many
     * ids.
     */
    public boolean isFavorite(String sectionId) {
        return getFavorites().contains(sectionId);
    }

    public boolean isAutoSync() {
        return mPreferences.getBoolean("auto_sync", true);
    }

    public boolean isSyncOnWiFiOnly() {
        return mPreferences.getBoolean("only_wifi", true);
    }

    public String getSyncTime() {
        // The default comes from a string resource, so an unset preference still yields a time for
        // getSyncTimeHour and getSyncTimeMinute, each of which reads the preference again.
        return mPreferences.getString("sync_time", mContext.getResources().getString(R.string.preferences_default_sync_time));
    }

    public int getSyncTimeHour() {
        return TimePreference.getHour(getSyncTime());
    }

    public int getSyncTimeMinute() {
        return TimePreference.getMinute(getSyncTime());
    }

    public boolean isPreventScreenLock() {
        return mPreferences.getBoolean("prevent_lock", true);
    }

    public String getAdvancedCode() {
        return mPreferences.getString("advanced_code", "");
    }

    public SharedPreferences getUnderlyingSharedPreferences() {
        return mPreferences;
    }

    public String getDescriptorEtag() {
        return mPreferences.getString(DESCRIPTOR_ETAG, null);
    }

    /**
     * Passing null removes the key, so getDescriptorEtag falls back to its null default instead of
     * returning a stored value.
     */
    public void setDescriptorEtag(String etagValue) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (etagValue != null) {
            editor.putString(DESCRIPTOR_ETAG, etagValue);
        } else {
            editor.remove(DESCRIPTOR_ETAG);
        }

        editor.apply();
    }

    public int getPreviousInstallVersion() {
        return mPreferences.getInt("last_install_version", -1);
    }

    public void updatePreviousInstallVersion() {
        // getAppVersionCode returns 0 when the package lookup fails; mapping that to -1 makes a
        // failed read look the same as the never-stored default of getPreviousInstallVersion.
        int currentVersionCode = getAppVersionCode();
        if (currentVersionCode == 0) {
            //failed to read
            currentVersionCode = -1;
        }

        mPreferences.edit().putInt("last_install_version", currentVersionCode).apply();
    }

    public long getLastDescriptorCheck() {
        return mPreferences.getLong("last_descriptor_check", 0);
    }

    public void setLastDescriptorCheck(long time) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("last_descriptor_check", time);
        editor.apply();
    }

    public int getAppVersionCode() {
        int code = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(PreferencesHelper.class.getSimpleName(), "Unable to get package version", e);
        }

        return code;
    }

    public void setupSyncAlarm() {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        // The same target and request code 0 give a matching PendingIntent on every call, so the
        // cancel below removes any alarm set by an earlier call before a new one is set, which
        // keeps at most one active.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d(PreferencesHelper.class.getSimpleName(), "Disabling alarm");
        mAlarmManager.cancel(pendingIntent);

        if (isAutoSync()) {
            Log.d(PreferencesHelper.class.getSimpleName(), "Enabling alarm to: " + getSyncTime());
            final Calendar currentTime = Calendar.getInstance();
            final Calendar alarmTime = Calendar.getInstance();
            alarmTime.set(Calendar.HOUR_OF_DAY, getSyncTimeHour());
            alarmTime.set(Calendar.MINUTE, getSyncTimeMinute());
            alarmTime.set(Calendar.SECOND, 0);

            // Example: at 14:30 with a sync time of 06:00, alarmTime is today at 06:00:00, which
            // is before now, so it moves to 06:00 tomorrow. Milliseconds are not cleared, so a
            // sync time equal to the current minute also rolls over to the next day once any
            // seconds have passed.
            if (currentTime.after(alarmTime)) {
                //set time to next day
                alarmTime.add(Calendar.DATE, 1);
            }

            // RTC_WAKEUP wakes the device at the wall-clock time, and the inexact daily repeat
            // lets the system shift delivery so it can batch alarms.
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
