package com.zenbevel.newsreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.zenbevel.newsreader.feedhost.FeedHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part that Robolectric leaves out: it hands the intents the app starts to
 * DownloaderIntentService, and lets background tasks and posted work finish.
 */
final class Host {

    private Host() {
    }

    /** Points the app at the feed stand-in and starts it with the sample feed. */
    static FeedHost startFeed() throws Exception {
        System.setProperty("newsreader.feedBaseUrl", FeedHost.sampleBaseUrl());
        return FeedHost.startSample();
    }

    /** The list of the All tab. */
    static RecyclerView allSections(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllSectionFragment) {
                return (RecyclerView) fragment.getView();
            }
        }
        throw new AssertionError("No All tab");
    }

    /** Runs every intent started on the downloader service, in order, as Android would. */
    static void deliverStartedServices() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(DownloaderIntentService.class, intent).create().get()
                    .onHandleIntent(intent);
            settle();
        }
    }

    /** Waits for the AsyncTasks queued so far, then runs what the main thread has been posted. */
    static void settle() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            // A frame's worth of time lets posted layout passes run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
