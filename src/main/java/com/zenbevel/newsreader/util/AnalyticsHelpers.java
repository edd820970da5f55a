package com.zenbevel.newsreader.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenbevel.newsreader.dto.MediaDescriptor;
import com.zenbevel.newsreader.dto.MediaDescriptorSection;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Records the events the screens send. No analytics service is bundled, so each event goes to the
 * log under this class's tag with its name and values.
 */
@Singleton
public class AnalyticsHelpers {

    private static final String TAG = AnalyticsHelpers.class.getSimpleName();

    private final Context mContext;

    @Inject
    public AnalyticsHelpers(Context context) {
        mContext = context;
    }

    public void startActivity(Activity activity) {
        send("screen", activity.getClass().getSimpleName());
    }

    public void sendToolbarButtonEvent(int itemId) {
        send("toolbar_button", mContext.getResources().getResourceEntryName(itemId));
    }

    public void sendChangeFavoriteEvent(boolean favorite, MediaDescriptorSection section) {
        send("change_favorite", section.getNewspaperId() + "/" + section.getId() + " " + favorite);
    }

    public void sendNewsPaperSectionOpenEvent(MediaDescriptor descriptor, MediaDescriptorSection section, int tab) {
        send("section_open", page(descriptor, section, tab));
    }

    public void sendPageChangeEvent(MediaDescriptor descriptor, MediaDescriptorSection section, int page) {
        send("page_change", page(descriptor, section, page));
    }

    public void sendReloadPageEvent(MediaDescriptor descriptor, MediaDescriptorSection section, int page) {
        send("reload_page", page(descriptor, section, page));
    }

    public void sendGoToPageEvent(MediaDescriptor descriptor, MediaDescriptorSection section, int page) {
        send("goto_page", page(descriptor, section, page));
    }

    public void sendShareEvent(boolean shared, MediaDescriptor descriptor, MediaDescriptorSection section, int page) {
        send(shared ? "share_done" : "share_start", page(descriptor, section, page));
    }

    public void sendChangePreferenceEvent(String preference, boolean value) {
        send("change_preference", preference + " " + value);
    }

    public void sendChangePreferenceTimeSyncEvent(String time) {
        send("change_sync_time", time);
    }

    public void notifyError(Context context, Throwable error) {
        notifyError(context, error, "");
    }

    public void notifyError(Context context, Throwable error, String label) {
        Log.w(TAG, "error: " + context.getClass().getSimpleName() + " " + label + error, error);
    }

    private static String page(MediaDescriptor descriptor, MediaDescriptorSection section, int number) {
        return descriptor.getId() + "/" + section.getId() + " " + number;
    }

    private static void send(String event, String value) {
        Log.i(TAG, event + ": " + value);
    }
}
