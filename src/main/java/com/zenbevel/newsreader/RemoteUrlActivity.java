/*
 * Shows one section of a media source as a web page inside a WebView, with an ad banner and a
 * progress bar. onCreate reads the descriptor and section keys from the launching intent, resolves
 * them through the injected DescriptorService and loads the section's web view URL. Progress
 * callbacks show the bar and, at 0 or 100 percent, schedule it to be hidden two seconds later on a
 * one-thread executor, which posts the change back to the UI thread. The other lifecycle methods
 * pass start, pause, resume and destroy on to the ad view and report the activity to analytics.
 */
package com.zenbevel.newsreader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;
import com.zenbevel.newsreader.util.AdHelpers;
import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class RemoteUrlActivity extends AppCompatActivity {

    private static final String TAG = RemoteUrlActivity.class.getName();

    /**
     * Injected fields are protected rather than private so the members injector in this package
     * can assign them; they are null until the inject call in onCreate has run.
     */
    @Inject protected AdHelpers mAdHelpers;

    @Inject protected AnalyticsHelpers mAnalyticsHelpers;

    @Inject protected DescriptorService mDescriptorService;

    @Inject protected PreferencesHelper mPreferences;

    AdView mAdView;

    private MediaDescriptor mDescriptor;

    private MediaDescriptorSection mSection;

    WebView mWebView;

    ProgressBar mProgressBar;

    ScheduledExecutorService mExec;

    /**
     * Handle to the last scheduled hide task, kept so that a newer end of loading can cancel it
     * and restart the two-second delay.
     */
    ScheduledFuture<?> mEndProgressBarTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_url);

        // Must run before mDescriptorService is used below, otherwise that field is still null.
        NewsReaderApplication
                .applicationComponent(this)
                .inject(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Show the Up button in the action bar, then hide the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.hide();
        }

        // Ads!
        mAdView = findViewById(R.id.adView);

        // Get the source provider from the launching intent.
        final Intent intent = getIntent();
        final String providerKey = intent.getStringExtra(Constants.MEDIA_DESCRIPTOR);
        mDescriptor = mDescriptorService.getDescriptorById(providerKey);
        final String sectionKey = intent.getStringExtra(Constants.SECTION_DESCRIPTOR);
        mSection = mDescriptor.getSectionByTitle(sectionKey);

        mWebView = findViewById(R.id.remote_url_webview);
        mProgressBar = findViewById(R.id.progressBar2);

        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);

        // Create an scheduled executor with one thread to manage the progress bar.
        mExec = Executors.newScheduledThreadPool(1);

        // Setting a WebViewClient makes links open inside this WebView rather than being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                startProgressBar();
                // Both 0 and 100 count as the edge of a load, so either one schedules a pending
                // hide, while any value in between only keeps the bar visible.
                if (progress >= 100 || progress <= 0) {
                    endProgressBar();
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);

        final String url = mSection.getWebViewUrl();
        mWebView.loadUrl(url);
    }

    /**
     * Sets the visibility of mProgressBar to VISIBLE
     */
    private void startProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any pending end task and schedules a new one to set mProgressBar
     * to the GONE state in 2 seconds.
     */
    private void endProgressBar() {
        // Example: a load reaching 100 at time 0 schedules a hide at 2 s; another 100 at 1 s
        // cancels that task, and the bar is hidden at 3 s instead.
        if (mEndProgressBarTask != null && !mEndProgressBarTask.isDone()) {
            mEndProgressBarTask.cancel(true);
        }
        mEndProgressBarTask = mExec.schedule(new Runnable() {
            @Override
            public void run() {
                // Views may only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressBar.getVisibility() == View.VISIBLE) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 2, TimeUnit.SECONDS);
    }

    @Override
    protected void onStart(){
        super.onStart();
        mAdHelpers.loadAd(mAdView);
    }

    @Override
    protected void onPause(){
        // The ad view is paused before the superclass and resumed after it, so it stays inactive
        // while the activity is not in the foreground.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void  onResume(){
        super.onResume();
        mAdView.resume();
        // Analytics!
        mAnalyticsHelpers.startActivity(this);
    }

    @Override
    protected  void onDestroy(){
        mAdView.destroy();
        super.onDestroy();
    }
}
