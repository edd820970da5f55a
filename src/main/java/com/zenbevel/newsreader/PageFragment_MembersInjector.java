/*
 * Fills the two injected fields of a PageFragment, its Downloader and DescriptorService, from
 * providers held since construction. The create factory builds the injector, and injectMembers
 * then assigns both fields in one call, the downloader first. The two static methods each set a
 * single field from a provider passed in per call, without needing an injector instance.
 */
package com.zenbevel.newsreader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PageFragment_MembersInjector
    implements MembersInjector<PageFragment> {
  private final Provider<Downloader> mDownloaderProvider;

  private final Provider<DescriptorService> mDescriptorServiceProvider;

  public PageFragment_MembersInjector(
      Provider<Downloader> mDownloaderProvider,
      Provider<DescriptorService> mDescriptorServiceProvider) {
    this.mDownloaderProvider = mDownloaderProvider;
    this.mDescriptorServiceProvider = mDescriptorServiceProvider;
  }

  public static MembersInjector<PageFragment> create(
      Provider<Downloader> mDownloaderProvider,
      Provider<DescriptorService> mDescriptorServiceProvider) {
    return new PageFragment_MembersInjector(mDownloaderProvider, mDescriptorServiceProvider);
  }

  @Override
  public void injectMembers(PageFragment instance) {
    // A null target fails here, before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mDownloader = mDownloaderProvider.get();
    instance.mDescriptorService = mDescriptorServiceProvider.get();
  }

  /**
   * Sets only mDownloader and leaves mDescriptorService as it was.
   */
  public static void injectMDownloader(
      PageFragment instance, Provider<Downloader> mDownloaderProvider) {
    instance.mDownloader = mDownloaderProvider.get();
  }

  /**
   * Sets only mDescriptorService and leaves mDownloader as it was.
   */
  public static void injectMDescriptorService(
      PageFragment instance, Provider<DescriptorService> mDescriptorServiceProvider) {
    instance.mDescriptorService = mDescriptorServiceProvider.get();
  }
}
