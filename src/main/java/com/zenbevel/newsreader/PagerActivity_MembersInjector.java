/*
 * Fills the dependency fields of a PagerActivity from five javax.inject providers. The static
 * create method builds an injector that holds the providers. injectMembers pulls one value from
 * each provider and writes it straight into the matching activity field, so those fields must be
 * visible from this package. The static inject methods set a single field from a given provider
 * without needing an injector instance.
 */
package com.zenbevel.newsreader;

import com.zenbevel.newsreader.util.AdHelpers;
import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PagerActivity_MembersInjector implements MembersInjector<PagerActivity> {
  /**
   * Only the providers are kept, not their values, so each injectMembers call asks them again;
   * whether that yields a fresh or a shared object depends on the provider.
   */
  private final Provider<AnalyticsHelpers> analyticsHelpersProvider;

  private final Provider<AdHelpers> adHelpersProvider;

  private final Provider<DescriptorService> mDescriptorServiceProvider;

  private final Provider<Downloader> mDownloaderProvider;

  private final Provider<PreferencesHelper> mPreferencesProvider;

  public PagerActivity_MembersInjector(
      Provider<AnalyticsHelpers> analyticsHelpersProvider,
      Provider<AdHelpers> adHelpersProvider,
      Provider<DescriptorService> mDescriptorServiceProvider,
      Provider<Downloader> mDownloaderProvider,
      Provider<PreferencesHelper> mPreferencesProvider) {
    this.analyticsHelpersProvider = analyticsHelpersProvider;
    this.adHelpersProvider = adHelpersProvider;
    this.mDescriptorServiceProvider = mDescriptorServiceProvider;
    this.mDownloaderProvider = mDownloaderProvider;
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<PagerActivity> create(
      Provider<AnalyticsHelpers> analyticsHelpersProvider,
      Provider<AdHelpers> adHelpersProvider,
      Provider<DescriptorService> mDescriptorServiceProvider,
      Provider<Downloader> mDownloaderProvider,
      Provider<PreferencesHelper> mPreferencesProvider) {
    return new PagerActivity_MembersInjector(
        analyticsHelpersProvider,
        adHelpersProvider,
        mDescriptorServiceProvider,
        mDownloaderProvider,
        mPreferencesProvider);
  }

  @Override
  public void injectMembers(PagerActivity instance) {
    // A null activity is rejected with a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in this fixed order; if a provider throws, the fields set before it keep
    // their new values and the later ones are left untouched.
    instance.analyticsHelpers = analyticsHelpersProvider.get();
    instance.adHelpers = adHelpersProvider.get();
    instance.mDescriptorService = mDescriptorServiceProvider.get();
    instance.mDownloader = mDownloaderProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
  }

  /**
   * Unlike injectMembers, these static setters do not check the instance for null; with a null
   * instance the provider is still called before the field write throws.
   */
  public static void injectAnalyticsHelpers(
      PagerActivity instance, Provider<AnalyticsHelpers> analyticsHelpersProvider) {
    instance.analyticsHelpers = analyticsHelpersProvider.get();
  }

  public static void injectAdHelpers(
      PagerActivity instance, Provider<AdHelpers> adHelpersProvider) {
    instance.adHelpers = adHelpersProvider.get();
  }

  public static void injectMDescriptorService(
      PagerActivity instance, Provider<DescriptorService> mDescriptorServiceProvider) {
    instance.mDescriptorService = mDescriptorServiceProvider.get();
  }

  public static void injectMDownloader(
      PagerActivity instance, Provider<Downloader> mDownloaderProvider) {
    instance.mDownloader = mDownloaderProvider.get();
  }

  public static void injectMPreferences(
      PagerActivity instance, Provider<PreferencesHelper> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }
}
