/*
 * Fills MainActivity's four injected fields from four Providers held by this class. create and the
 * constructor only store the providers. injectMembers assigns all four fields from the providers,
 * and the static inject methods each assign one field. Fields are assigned directly, so they must
 * be reachable from this package, as MainActivity's protected and package-private fields are.
 */
package com.zenbevel.newsreader;

import com.zenbevel.newsreader.util.AdHelpers;
import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DescriptorService> mDescriptorServiceProvider;
  private final Provider<PreferencesHelper> mPreferencesProvider;
  private final Provider<AnalyticsHelpers> mAnalyticsHelpersProvider;
  private final Provider<AdHelpers> adHelpersProvider;

  public MainActivity_MembersInjector(
      Provider<DescriptorService> mDescriptorServiceProvider,
      Provider<PreferencesHelper> mPreferencesProvider,
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider,
      Provider<AdHelpers> adHelpersProvider) {
    this.mDescriptorServiceProvider = mDescriptorServiceProvider;
    this.mPreferencesProvider = mPreferencesProvider;
    this.mAnalyticsHelpersProvider = mAnalyticsHelpersProvider;
    this.adHelpersProvider = adHelpersProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DescriptorService> mDescriptorServiceProvider,
      Provider<PreferencesHelper> mPreferencesProvider,
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider,
      Provider<AdHelpers> adHelpersProvider) {
    return new MainActivity_MembersInjector(
        mDescriptorServiceProvider,
        mPreferencesProvider,
        mAnalyticsHelpersProvider,
        adHelpersProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity is rejected with a message before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called again on every injection, so whether two activities share an instance depends
    // on how each provider is bound.
    instance.mDescriptorService = mDescriptorServiceProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
    instance.adHelpers = adHelpersProvider.get();
  }

  /**
   * Each static helper sets a single field from its provider and leaves the other fields alone.
   */
  public static void injectMDescriptorService(MainActivity instance,
      Provider<DescriptorService> mDescriptorServiceProvider) {
    instance.mDescriptorService = mDescriptorServiceProvider.get();
  }

  public static void injectMPreferences(MainActivity instance,
      Provider<PreferencesHelper> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectMAnalyticsHelpers(MainActivity instance,
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
  }

  public static void injectAdHelpers(MainActivity instance, Provider<AdHelpers> adHelpersProvider) {
    instance.adHelpers = adHelpersProvider.get();
  }
}
