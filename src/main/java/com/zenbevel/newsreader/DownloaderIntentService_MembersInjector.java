/*
 * Fills the four @Inject fields of DownloaderIntentService by calling get() on a Provider for each
 * one. injectMembers sets all four in one pass and is what the component's inject call reaches;
 * the static injectX methods each set a single field on a given instance. Whether the objects are
 * shared or new depends on how each provider is bound, not on this class.
 */
package com.zenbevel.newsreader;

import android.net.ConnectivityManager;

import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloaderIntentService_MembersInjector implements MembersInjector<DownloaderIntentService> {
    private final Provider<Downloader> mDownloaderProvider;
    private final Provider<DescriptorService> mDescriptorServiceProvider;
    private final Provider<ConnectivityManager> mConnectivityManagerProvider;
    private final Provider<PreferencesHelper> mPreferencesProvider;

    /**
     * Only stores the providers; nothing is obtained until injection.
     */
    public DownloaderIntentService_MembersInjector(Provider<Downloader> mDownloaderProvider, Provider<DescriptorService> mDescriptorServiceProvider, Provider<ConnectivityManager> mConnectivityManagerProvider, Provider<PreferencesHelper> mPreferencesProvider) {
        this.mDownloaderProvider = mDownloaderProvider;
        this.mDescriptorServiceProvider = mDescriptorServiceProvider;
        this.mConnectivityManagerProvider = mConnectivityManagerProvider;
        this.mPreferencesProvider = mPreferencesProvider;
    }

    public static MembersInjector<DownloaderIntentService> create(Provider<Downloader> mDownloaderProvider, Provider<DescriptorService> mDescriptorServiceProvider, Provider<ConnectivityManager> mConnectivityManagerProvider, Provider<PreferencesHelper> mPreferencesProvider) {
        return new DownloaderIntentService_MembersInjector(mDownloaderProvider, mDescriptorServiceProvider, mConnectivityManagerProvider, mPreferencesProvider);
    }

    @Override
    public void injectMembers(DownloaderIntentService instance) {
        // Rejects a null target with a descriptive message before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Providers are called in field order, each exactly once per injection.
        instance.mDownloader = this.mDownloaderProvider.get();
        instance.mDescriptorService = this.mDescriptorServiceProvider.get();
        instance.mConnectivityManager = this.mConnectivityManagerProvider.get();
        instance.mPreferences = this.mPreferencesProvider.get();
    }

    /**
     * Unlike injectMembers, these per-field setters do not check the instance for null.
     */
    public static void injectMDownloader(DownloaderIntentService instance, Provider<Downloader> mDownloaderProvider) {
        instance.mDownloader = mDownloaderProvider.get();
    }

    public static void injectMDescriptorService(DownloaderIntentService instance, Provider<DescriptorService> mDescriptorServiceProvider) {
        instance.mDescriptorService = mDescriptorServiceProvider.get();
    }

    public static void injectMConnectivityManager(DownloaderIntentService instance, Provider<ConnectivityManager> mConnectivityManagerProvider) {
        instance.mConnectivityManager = mConnectivityManagerProvider.get();
    }

    public static void injectMPreferences(DownloaderIntentService instance, Provider<PreferencesHelper> mPreferencesProvider) {
        instance.mPreferences = mPreferencesProvider.get();
    }
}
