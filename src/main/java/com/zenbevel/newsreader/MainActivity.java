/*
 * Hosts the main screen: a two-tab pager of favorite and all sections, a toolbar menu that drives
 * a background downloader service, a progress bar and an ad banner. Menu actions and the
 * stale-data check on start send boolean-flag intents to DownloaderIntentService and show the
 * progress bar. A local broadcast receiver listens for the service's replies to update the
 * progress bar or refresh the fragments. mIsShowingProgress is shared state: it toggles which menu
 * items are visible and is saved across recreation. Fields are injected by the application
 * component at the start of onCreate, and every later step depends on them.
 */
package com.zenbevel.newsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.dto.WebServiceResponse;
import com.zenbevel.newsreader.util.AdHelpers;
import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import java.util.List;

import javax.inject.Inject;

/**
 * Section list adapters call back into this activity through the two ClickManager interfaces for
 * taps on a section body or on its star.
 */
public class MainActivity extends AppCompatActivity implements AllSectionRecyclerViewAdapter.ClickManager, FavoriteRecyclerViewAdapter.ClickManager {
    /**
     * On each start, descriptors last checked more than this many hours ago are refreshed without
     * covers.
     */
    private static final double STALE_DESCRIPTOR_HOURS = 2.0;

    private LocalBroadcastManager mBroadcastManager;

    @Inject protected PreferencesHelper mPreferences;
    @Inject protected DescriptorService mDescriptorService;
    @Inject protected AnalyticsHelpers mAnalyticsHelpers;
    @Inject AdHelpers adHelpers;

    private ViewPager mViewPager;
    private ProgressBar mProgressBar;
    AdView adView;

    /**
     * Set by startProgressBar and cleared by hideProgressBar; onPrepareOptionsMenu reads it to
     * switch between the fetch actions and the cancel action.
     */
    private boolean mIsShowingProgress = false;
    /**
     * Negative means indeterminate; this value is saved in onSaveInstanceState but
     * restoreInstanceState does not read it back.
     */
    private int mProgressBarProgress = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NewsReaderApplication.applicationComponent(this).inject(this);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        SectionsPagerAdapter mSectionsPagerAdapter
                = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Position 1 is the AllSectionFragment in SectionsPagerAdapter.getItem.
        if (!mDescriptorService.hasFavoriteSections()) {
            //if the user doesn't have favorite sections yet, open the "All" tab
            mViewPager.setCurrentItem(1);
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        mProgressBar = findViewById(R.id.main_progressbar);

        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter(Constants.UPDATE_CACHE_RESPONSE);
        // This receiver stays registered until onDestroy, so broadcasts arriving while the
        // activity is stopped are still handled.
        mBroadcastManager.registerReceiver(mOnUpdateCacheResponse, filter);

        adView = findViewById(R.id.adView);

        //for the SectionFragments
        resetDescriptors();

        //set up auto-sync alarm
        mPreferences.setupSyncAlarm();

        if(savedInstanceState != null) {
            // Only the progress flag comes back; if it was set, the bar reappears as
            // indeterminate, whatever the saved progress was.
            restoreInstanceState(savedInstanceState);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        //load the ad
        adHelpers.loadAd(adView);
        // Runs on every start, so returning to the app after more than STALE_DESCRIPTOR_HOURS
        // triggers a refresh.
        updateDescriptorsIfOld();
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, mirroring the
        // lifecycle order.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        mAnalyticsHelpers.startActivity(this);
    }


    private void restoreInstanceState(Bundle state) {
        mIsShowingProgress = state.getBoolean("mIsShowingProgress", false);
        if(mIsShowingProgress) {
            startProgressBar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("mIsShowingProgress", mIsShowingProgress);
        bundle.putInt("mProgressBarProgress",mProgressBarProgress);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so the service can no longer reach a
        // destroyed activity.
        mBroadcastManager.unregisterReceiver(mOnUpdateCacheResponse);
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called again after each invalidateOptionsMenu in startProgressBar and hideProgressBar,
        // so menu items follow the download state.
        boolean isNotShowingProgress = !mIsShowingProgress;
        menu.findItem(R.id.action_fetch_images).setVisible(isNotShowingProgress);
        menu.findItem(R.id.action_fetch_descriptors).setVisible(isNotShowingProgress);
        menu.findItem(R.id.action_cancel_download).setVisible(!isNotShowingProgress);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item except settings sends an analytics event before acting, and each
        // returns true to consume the click.
        switch(item.getItemId()) {
            case (R.id.action_clear_cache):
                mAnalyticsHelpers.sendToolbarButtonEvent(item.getItemId());
                clearCache();
                return true;
            case (R.id.action_fetch_images):
                mAnalyticsHelpers.sendToolbarButtonEvent(item.getItemId());
                cacheImages();
                return true;
            case (R.id.action_fetch_descriptors):
                mAnalyticsHelpers.sendToolbarButtonEvent(item.getItemId());
                updateDescriptors(true);
                return true;
            case (R.id.action_settings):
                launchSettings();
                return true;
            case (R.id.action_cancel_download):
                mAnalyticsHelpers.sendToolbarButtonEvent(item.getItemId());
                cancelDownloads();
                return true;
            case (R.id.action_show_privacy_policy):
                mAnalyticsHelpers.sendToolbarButtonEvent(item.getItemId());
                openPrivacyPolicy();
                return true;
        }
        // Any other item, such as the Up button, is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void openPrivacyPolicy() {
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        intent.launchUrl(this, Uri.parse("http://privacy.newsreader.example/privacy_policy.html"));
    }

    private void clearCache() {
        Toast.makeText(this, R.string.action_clear_cache_toast, Toast.LENGTH_LONG).show();
        // The bar stays visible until the service broadcasts UPDATE_CACHE_FINISHED, which the
        // receiver turns into hideProgressBar.
        startProgressBar();
        sendDownloaderMessage(Constants.CLEAR_CACHE);
    }

    private void cancelDownloads() {
        Toast.makeText(this, R.string.action_cancel_download_toast, Toast.LENGTH_LONG).show();
        // This calls a static method on the service class and sends no intent, so it does not
        // change the progress bar itself.
        DownloaderIntentService.cancelRunningOperations();
    }

    private void launchSettings() {
        Intent i = new Intent(this, SettingsActivity.class);
        // These extras open the general preferences fragment directly instead of the header list.
        i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName() );
        i.putExtra( PreferenceActivity.EXTRA_NO_HEADERS, true );
        startActivity(i);
    }

    private void cacheImages() {
        // Image caching covers only favorite sections, so without any the user gets an explanation
        // dialog and the service is not started.
        if(mDescriptorService.hasFavoriteSections()) {
            Toast.makeText(this, R.string.action_fetch_images_toast, Toast.LENGTH_LONG).show();
            startProgressBar();
            sendDownloaderMessage(Constants.UPDATE_CACHE);
        }else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.action_fetch_images_nofavorites_dialog)
                    .setTitle(R.string.action_fetch_images_nofavorites_title)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onBodyClick(MediaDescriptorSection section) {
        openNewsPaper(section);
    }

    @Override
    public void onStarClick(MediaDescriptorSection section) {
        // The toggle happens first, so getOfflineCache below returns the new state; for example,
        // starring an uncached section makes it true and selects the enabling message.
        section.toggleOfflineCache();
        if(mPreferences.isAutoSync()) {
            //if auto-sync is set and the section specified a url, no offline notification is needed
            if(!section.isWebViewUrl()) {
                MediaDescriptor parent = mDescriptorService.getDescriptorById(section.getNewspaperId());
                Resources res = getResources();
                // For example, a parent titled "Daily" and a section titled "Sports" give "Daily
                // Sports", which is formatted into the message resource.
                String parentSectionTitle = parent.getTitle()+" "+section.getTitle();
                int id = section.getOfflineCache() ? R.string.action_enabling_cache : R.string.action_disabling_cache;
                Toast.makeText(this, res.getString(id, parentSectionTitle), Toast.LENGTH_SHORT).show();
            }
        }
        // Persist the toggled flag, then refresh both tabs, because the favorites tab content
        // depends on it.
        mDescriptorService.saveDescriptors();
        mAnalyticsHelpers.sendChangeFavoriteEvent(section.getOfflineCache(), section);
        updateAllFragments();
    }

    private void openNewsPaper(MediaDescriptorSection section) {
        MediaDescriptor descriptor = mDescriptorService.getDescriptorById(section.getNewspaperId());
        // The current pager position is sent as well, so analytics can tell whether the tap came
        // from the favorites tab or the all-sections tab.
        mAnalyticsHelpers.sendNewsPaperSectionOpenEvent(descriptor, section, mViewPager.getCurrentItem());

        Intent intent;
        // Both branches send the same extras (newspaper id, section title and page 1); only the
        // target activity depends on whether the section is a web view URL.
        if(section.isWebViewUrl()) {
            intent = new Intent(getBaseContext(), RemoteUrlActivity.class);
            intent.putExtra(Constants.MEDIA_DESCRIPTOR, descriptor.getId());

            intent.putExtra(Constants.SECTION_DESCRIPTOR, section.getTitle());
            intent.putExtra(Constants.SECTION_PAGE, 1);
        }
        else {
            intent = new Intent(getBaseContext(), PagerActivity.class);
            intent.putExtra(Constants.MEDIA_DESCRIPTOR, descriptor.getId());
            intent.putExtra(Constants.SECTION_DESCRIPTOR, section.getTitle());
            intent.putExtra(Constants.SECTION_PAGE, 1);
        }
        startActivity(intent);
    }

    private void updateDescriptorsIfOld() {
        // Passes false, so this automatic refresh does not fetch covers, unlike the menu action.
        if(mDescriptorService.lastCheckedBeforeHours(STALE_DESCRIPTOR_HOURS)) {
            updateDescriptors(false);
        }
    }

    private void resetDescriptors() {
        // A missing or unsuccessful stored response leaves the fragments unchanged.
        WebServiceResponse response = mDescriptorService.getWSResponse();
        if(response != null && response.isSuccessResponse()) {
            // For example, installed version code 10 against a required minimum of 12 sends the
            // user to VersionTooOldActivity, and the fragments are not refreshed.
            if(mPreferences.getAppVersionCode() < response.getMinAppVersion()) {
                launchVersionTooOldActivity();
            }else
                updateAllFragments();
        }
    }

    private void updateAllFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The guard covers the case where getFragments returns null.
        if(fragments == null) return;
        for (Fragment fragment : fragments) {
            // Only fragments that implement DescriptorAdapter are refreshed, and any other
            // fragments are skipped.
            if (fragment instanceof DescriptorAdapter) {
                ((DescriptorAdapter) fragment).resetDescriptors();
            }
        }
    }

    /**
     * Implemented by tab fragments that rebuild their lists when descriptors or favorite flags
     * change.
     */
    public interface DescriptorAdapter {
        void resetDescriptors();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch(position) {
                case 0:
                    return FavoriteFragment.newInstance();
                case 1:
                    return AllSectionFragment.newInstance();
                default:
                    throw new IllegalArgumentException("Position too high");
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 have no title and return null.
            switch (position) {
                case 0:
                    return MainActivity.this.getString(R.string.title_tab_favorite);
                case 1:
                    return MainActivity.this.getString(R.string.title_tab_all);
            }
            return null;
        }
    }

    /**
     * Receives progress and completion broadcasts from the downloader service.
     */
    private final BroadcastReceiver mOnUpdateCacheResponse = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The checks are tried in order, so an intent carrying several of these extras is
            // handled only by the first match.
            if(intent.hasExtra(Constants.UPDATE_CACHE_PROGRESS)) { //if its a progress message, intent will contain a progress extra (-1 to show indeterminate)
                startProgressBar(intent.getIntExtra(Constants.UPDATE_CACHE_PROGRESS, -1));
            } else if(intent.hasExtra(Constants.UPDATE_CACHE_FINISHED)) {  //else its a finishing message
                hideProgressBar();
            } else if(intent.hasExtra(Constants.UPDATE_DESCRIPTORS_FINISHED)) {
                // A finished descriptor update refreshes the fragments, and can also open the
                // version-too-old screen, through resetDescriptors.
                resetDescriptors();
            }
        }
    };

    private void startProgressBar() {
        startProgressBar(-1);
    }

    /**
     * A negative value such as -1 makes the bar indeterminate; a value such as 40 makes it
     * determinate at 40.
     */
    private void startProgressBar(int progress) {
        mIsShowingProgress = true;
        mProgressBarProgress = progress;
        mProgressBar.setVisibility(View.VISIBLE);
        if(progress < 0) {
            mProgressBar.setIndeterminate(true);
        }else{
            mProgressBar.setIndeterminate(false);
            mProgressBar.setProgress(progress);
        }
        // Rebuilds the menu so the fetch actions hide and the cancel action shows.
        invalidateOptionsMenu();
    }

    private void hideProgressBar() {
        mIsShowingProgress = false;
        mProgressBar.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    private void updateDescriptors(boolean fetchCover) {
        startProgressBar();
        // true (from the menu) asks the service to fetch covers as well; false (from the stale
        // check) updates descriptors only.
        sendDownloaderMessage(fetchCover ? Constants.UPDATE_DESCRIPTORS_AND_COVERS : Constants.UPDATE_DESCRIPTORS);
    }

    private void sendDownloaderMessage(String extra) {
        Intent svc = new Intent(this, DownloaderIntentService.class);
        // The command is the extra's key, with the value true; the service is started with one
        // such flag per intent.
        svc.putExtra(extra, true);
        startService(svc);
    }

    private void launchVersionTooOldActivity() {
        Intent i = new Intent(this, VersionTooOldActivity.class);
        startActivity(i);
        // Finishing removes this activity from the back stack, so the outdated main screen cannot
        // be returned to.
        finish();
    }


}
