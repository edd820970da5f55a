package com.zenbevel.newsreader;

import java.nio.charset.Charset;

/**
 * Constants class
 */
final class Constants {

    // Declare all intents here

    /**
     * Alarm based update of cache (downloader service)
     */
    public static final String TIMER_UPDATE = "com.sateler.newsreader.TIMER_UPDATE";


    /**
     * Update cache intent
     */
    public static final String UPDATE_CACHE = "com.sateler.newsreader.UPDATE_CACHE";

    /**
     * Update cache finished progress intent
     */
    public static final String UPDATE_CACHE_FINISHED= "com.sateler.newsreader.UPDATE_CACHE_FINISHED";

    /**
     * Update cache response intent
     */
    public static final String UPDATE_CACHE_RESPONSE= "com.sateler.newsreader.UPDATE_CACHE_RESPONSE";

    /**
     * Update cache progress intent
     */
    public static final String UPDATE_CACHE_PROGRESS = "com.sateler.newsreader.UPDATE_CACHE_PROGRESS";

    /**
     * Update descriptors finished progress intent
     */
    public static final String UPDATE_DESCRIPTORS_FINISHED = "com.sateler.newsreader.UPDATE_DESCRIPTORS_FINISHED";

    /**
     * Update descriptors and cache intent
     */
    public static final String UPDATE_DESCRIPTORS_AND_CACHE = "com.sateler.newsreader.UPDATE_DESCRIPTORS_AND_CACHE";

    /**
     * Update descriptors and covers intent
     */

    public static final String UPDATE_DESCRIPTORS_AND_COVERS = "com.sateler.newsreader.UPDATE_DESCRIPTORS_AND_COVERS";

    /**
     * Update descriptors intent
     */
    public static final String UPDATE_DESCRIPTORS = "com.sateler.newsreader.UPDATE_DESCRIPTORS";

    /**
     * MediaDescriptor intent
     */
    public static final String MEDIA_DESCRIPTOR = "com.sateler.newsreader.MEDIA_DESCRIPTOR";

    /**
     * Clear cache intent
     */
    public static final String CLEAR_CACHE = "com.sateler.newsreader.CLEAR_CACHE";

    /**
     * These strings are used as intent keys, as AlarmReceiver does with
     * UPDATE_DESCRIPTORS_AND_CACHE. Changing a value breaks any sender or reader still using the
     * old string.
     */
    public static final String SECTION_DESCRIPTOR = "com.sateler.newsreader.SECTION_DESCRIPTOR";

    public static final String SECTION_PAGE = "com.sateler.newsreader.SECTION_PAGE";

    public static final String UTF8 = "UTF-8";

    /**
     * Looked up once when the class loads. forName throws for an unknown charset, but every Java
     * platform must support UTF-8.
     */
    public static final Charset UTF8Charset = Charset.forName(UTF8);

}
