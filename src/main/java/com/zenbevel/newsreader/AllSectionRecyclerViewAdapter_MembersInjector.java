/*
 * Sets AllSectionRecyclerViewAdapter's downloader and context from their providers. injectMembers
 * sets both and rejects a null adapter; the static methods each set one field without that check.
 */
package com.zenbevel.newsreader;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AllSectionRecyclerViewAdapter_MembersInjector implements MembersInjector<AllSectionRecyclerViewAdapter> {
  private final Provider<Downloader> mDownloaderProvider;
  private final Provider<Context> mContextProvider;

  public AllSectionRecyclerViewAdapter_MembersInjector(Provider<Downloader> mDownloaderProvider, Provider<Context> mContextProvider) {  
    this.mDownloaderProvider = mDownloaderProvider;
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<AllSectionRecyclerViewAdapter> create(Provider<Downloader> mDownloaderProvider, Provider<Context> mContextProvider) {  
      return new AllSectionRecyclerViewAdapter_MembersInjector(mDownloaderProvider, mContextProvider);
  }

  @Override
  public void injectMembers(AllSectionRecyclerViewAdapter instance) {  
    // Null is rejected up front with a message rather than failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Field initializers run before a constructor body, so this assignment replaces the adapter's
    // null default for mDownloader. The context set below must be in place before the adapter's
    // constructor creates its inflater.
    instance.mDownloader = mDownloaderProvider.get();
    instance.mContext = mContextProvider.get();
  }
  
  public static void injectMDownloader(AllSectionRecyclerViewAdapter instance, Provider<Downloader> mDownloaderProvider) {
    instance.mDownloader = mDownloaderProvider.get();
  }

  public static void injectMContext(AllSectionRecyclerViewAdapter instance, Provider<Context> mContextProvider) {
    instance.mContext = mContextProvider.get();
  }
}
