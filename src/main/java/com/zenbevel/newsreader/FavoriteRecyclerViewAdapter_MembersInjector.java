/*
 * Fills FavoriteRecyclerViewAdapter's Downloader and Context fields from Providers. The adapter
 * constructor calls this through the component before it uses mContext, so both must be set in the
 * same injectMembers call. The static per-field methods set one field each and skip the null
 * check.
 */
package com.zenbevel.newsreader;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoriteRecyclerViewAdapter_MembersInjector implements MembersInjector<FavoriteRecyclerViewAdapter> {
    private final Provider<Downloader> mDownloaderProvider;
    private final Provider<Context> mContextProvider;

    public FavoriteRecyclerViewAdapter_MembersInjector(Provider<Downloader> mDownloaderProvider, Provider<Context> mContextProvider) {
        this.mDownloaderProvider = mDownloaderProvider;
        this.mContextProvider = mContextProvider;
    }

    public static MembersInjector<FavoriteRecyclerViewAdapter> create(Provider<Downloader> mDownloaderProvider, Provider<Context> mContextProvider) {
        return new FavoriteRecyclerViewAdapter_MembersInjector(mDownloaderProvider, mContextProvider);
    }

    @Override
    public void injectMembers(FavoriteRecyclerViewAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The Downloader provider is called before the Context provider. Both are required, and a
        // null instance is rejected first.
        instance.mDownloader = this.mDownloaderProvider.get();
        instance.mContext = this.mContextProvider.get();
    }

    public static void injectMDownloader(FavoriteRecyclerViewAdapter instance, Provider<Downloader> mDownloaderProvider) {
        instance.mDownloader = mDownloaderProvider.get();
    }

    public static void injectMContext(FavoriteRecyclerViewAdapter instance, Provider<Context> mContextProvider) {
        instance.mContext = mContextProvider.get();
    }
}
