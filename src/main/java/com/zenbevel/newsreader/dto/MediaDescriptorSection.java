package com.zenbevel.newsreader.dto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One section of a newspaper: its pages, or the web page it opens. The offline cache flag marks it
 * as a favorite.
 */
public class MediaDescriptorSection {

    private String id;
    private String newspaperId;
    private String title;
    private int order;
    private PageInfo[] pages;
    /**
     * When the section was processed, in milliseconds since the epoch; 0 when unknown.
     */
    private long processTimestamp;
    private String message;
    private String webViewUrl;
    private String[] fallbackImages;
    private boolean offlineCache;

    public String getId() {
        return id;
    }

    public String getNewspaperId() {
        return newspaperId;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public int getNumPages() {
        return getPages().length;
    }

    public PageInfo[] getPages() {
        return pages == null ? new PageInfo[0] : pages;
    }

    public long getProcessTimestamp() {
        return processTimestamp;
    }

    /**
     * @return the process date as dd/MM/yyyy, or an empty string when there is none
     */
    public String getProcessDateString() {
        if (processTimestamp <= 0) {
            return "";
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(processTimestamp));
    }

    public boolean isProcessDateToday() {
        if (processTimestamp <= 0) {
            return false;
        }
        Calendar processed = Calendar.getInstance();
        processed.setTimeInMillis(processTimestamp);
        Calendar today = Calendar.getInstance();
        return processed.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && processed.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public String getMessage() {
        return message;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public boolean isWebViewUrl() {
        return webViewUrl != null && !webViewUrl.isEmpty();
    }

    public String[] getFallbackImages() {
        return fallbackImages;
    }

    public boolean getOfflineCache() {
        return offlineCache;
    }

    public void setOfflineCache(boolean offlineCache) {
        this.offlineCache = offlineCache;
    }

    public void toggleOfflineCache() {
        offlineCache = !offlineCache;
    }
}
