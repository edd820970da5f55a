/*
 * Fills the four injected fields of a RemoteUrlActivity from javax.inject providers. create builds
 * the injector from the providers, and injectMembers reads each provider once and writes the
 * result into the matching protected field. The static inject methods do the same for one field at
 * a time.
 */
package com.zenbevel.newsreader;

import com.zenbevel.newsreader.util.AdHelpers;
import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemoteUrlActivity_MembersInjector implements MembersInjector<RemoteUrlActivity> {
  /**
   * Only the providers are stored; each injectMembers call asks them again for values.
   */
  private final Provider<AnalyticsHelpers> mAnalyticsHelpersProvider;

  private final Provider<AdHelpers> mAdHelpersProvider;

  private final Provider<DescriptorService> mDescriptorServiceProvider;

  private final Provider<PreferencesHelper> mPreferencesProvider;

  public RemoteUrlActivity_MembersInjector(
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider,
      Provider<AdHelpers> mAdHelpersProvider,
      Provider<DescriptorService> mDescriptorServiceProvider,
      Provider<PreferencesHelper> mPreferencesProvider) {
    this.mAnalyticsHelpersProvider = mAnalyticsHelpersProvider;
    this.mAdHelpersProvider = mAdHelpersProvider;
    this.mDescriptorServiceProvider = mDescriptorServiceProvider;
    this.mPreferencesProvider = mPreferencesProvider;
  }

  public static MembersInjector<RemoteUrlActivity> create(
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider,
      Provider<AdHelpers> mAdHelpersProvider,
      Provider<DescriptorService> mDescriptorServiceProvider,
      Provider<PreferencesHelper> mPreferencesProvider) {
    return new RemoteUrlActivity_MembersInjector(
        mAnalyticsHelpersProvider,
        mAdHelpersProvider,
        mDescriptorServiceProvider,
        mPreferencesProvider);
  }

  @Override
  public void injectMembers(RemoteUrlActivity instance) {
    // A null activity raises NullPointerException before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment follows the field order above; a provider that throws leaves the earlier fields
    // set and the later ones at their old values.
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
    instance.mAdHelpers = mAdHelpersProvider.get();
    instance.mDescriptorService = mDescriptorServiceProvider.get();
    instance.mPreferences = mPreferencesProvider.get();
  }

  /**
   * These static setters skip the null check; with a null instance the provider is still called
   * before the field write throws.
   */
  public static void injectMAnalyticsHelpers(
      RemoteUrlActivity instance, Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
  }

  public static void injectMAdHelpers(
      RemoteUrlActivity instance, Provider<AdHelpers> mAdHelpersProvider) {
    instance.mAdHelpers = mAdHelpersProvider.get();
  }

  public static void injectMDescriptorService(
      RemoteUrlActivity instance, Provider<DescriptorService> mDescriptorServiceProvider) {
    instance.mDescriptorService = mDescriptorServiceProvider.get();
  }

  public static void injectMPreferences(
      RemoteUrlActivity instance, Provider<PreferencesHelper> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }
}
