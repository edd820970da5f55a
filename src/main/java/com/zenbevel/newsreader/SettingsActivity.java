package com.zenbevel.newsreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import java.util.List;

import javax.inject.Inject;

/**
 * A {@link PreferenceActivity} that presents a set of application settings.
 * On extra-large screens, settings are split by category, with category
 * headers shown to the left of the list of settings.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Set in onCreate after setupActionBar. Nothing that runs before injection may use it.
     */
    @Inject
    protected AnalyticsHelpers mAnalyticsHelpers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // Must run before onStart, which calls mAnalyticsHelpers.
        NewsReaderApplication
                .applicationComponent(this)
                .inject(this);

    }

    @Override
    public void onStart(){
        super.onStart();
        // Analytics!
        mAnalyticsHelpers.startActivity(this);
    }

    /**
     * Set up the action bar, if it is available.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home goes to the superclass first. Only if it is not handled there does this
            // navigate up. Either way it returns true, so the item counts as handled.
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // Masking leaves only the size category of screenLayout, so the other layout bits do not
        // affect the comparison.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be started by name. Any other name returns false.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        @Inject
        protected PreferencesHelper mPreferences;

        @Inject
        protected AnalyticsHelpers mAnalyticsHelpers;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener is registered in this method and unregistered in onDestroy; the two
            // must stay paired.
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Inject dependencies
            NewsReaderApplication
                    .applicationComponent(getActivity())
                    .inject(this);

            // Listen for changes to the preferences
            mPreferences
                    .getUnderlyingSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(mUpdatePrefsListener);

            // Handle changes to the Sync Time setting
            final Preference syncTimePref = findPreference("sync_time");
            // Keep the summary of the sync time preference in step with its value.
            Preference.OnPreferenceChangeListener l = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    // The description string is a format template. The new value fills its
                    // placeholder.
                    preference.setSummary(
                            String.format(
                                    getResources().getString(R.string.pref_sync_time_description),
                                    obj
                            )
                    );
                    // Returning true lets the new value be stored.
                    return true;
                }
            };
            syncTimePref.setOnPreferenceChangeListener(l);
            // Trigger the listener immediately with the preference's
            // current value.
            l.onPreferenceChange(syncTimePref, mPreferences.getSyncTime());


            // Handle the App Version Number setting
            final Preference appVersionPref = findPreference("app_version");
            String version;
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the summary shows "N/A".
                version = "N/A";
            }

            appVersionPref.setSummary(version);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                NavUtils.navigateUpFromSameTask(getActivity());
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onDestroy() {
            // Removes the listener registered in onCreate so it stops firing once the fragment is
            // gone.
            mPreferences
                    .getUnderlyingSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(mUpdatePrefsListener);

            super.onDestroy();
        }

        /**
         * Pick up changes to the preferences without needing to exit the activity.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener mUpdatePrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            // Held in a field so the same instance can be both registered and unregistered.
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // The sync alarm is rebuilt on every preference change, whatever the key.
                mPreferences.setupSyncAlarm();

                if (key.equals("sync_time")) {
                    // sync_time is read as a string. "NA" is sent if it is absent.
                    mAnalyticsHelpers.sendChangePreferenceTimeSyncEvent(prefs.getString(key, "NA"));
                } else if (key.equals("advanced_code")) {
                    // advanced_code sends its key and text value together, always with a true
                    // flag.
                    mAnalyticsHelpers.sendChangePreferenceEvent(
                            key + ": " + prefs.getString(key, ""),
                            true);
                } else if (findPreference(key) instanceof CheckBoxPreference) {
                    // This screen's check boxes are read as booleans, defaulting to true. The
                    // app's own values in the same file (etag, favorites, last check) are not.
                    mAnalyticsHelpers.sendChangePreferenceEvent(
                            key,
                            prefs.getBoolean(key, true));
                }
            }
        };
    }

}
