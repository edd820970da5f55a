/*
 * Supplies the preferences helper and the analytics helpers to a
 * SettingsActivity.GeneralPreferenceFragment. They are set either together, by an injector built
 * with create and run through injectMembers, or one at a time through the static inject methods.
 * The fragment registers a listener on mPreferences and uses both fields in its change callback,
 * so both need values before then.
 */
package com.zenbevel.newsreader;

import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.PreferencesHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_GeneralPreferenceFragment_MembersInjector implements MembersInjector<SettingsActivity.GeneralPreferenceFragment> {
  private final Provider<PreferencesHelper> mPreferencesProvider;

  private final Provider<AnalyticsHelpers> mAnalyticsHelpersProvider;

  public SettingsActivity_GeneralPreferenceFragment_MembersInjector(
      Provider<PreferencesHelper> mPreferencesProvider,
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    this.mPreferencesProvider = mPreferencesProvider;
    this.mAnalyticsHelpersProvider = mAnalyticsHelpersProvider;
  }

  public static MembersInjector<SettingsActivity.GeneralPreferenceFragment> create(
      Provider<PreferencesHelper> mPreferencesProvider,
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    return new SettingsActivity_GeneralPreferenceFragment_MembersInjector(
        mPreferencesProvider, mAnalyticsHelpersProvider);
  }

  @Override
  public void injectMembers(SettingsActivity.GeneralPreferenceFragment instance) {
    // Rejects a null fragment with NullPointerException before either provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // mPreferences is set before mAnalyticsHelpers; if the second provider throws, the first field
    // keeps its new value.
    instance.mPreferences = mPreferencesProvider.get();
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
  }

  public static void injectMPreferences(
      SettingsActivity.GeneralPreferenceFragment instance,
      Provider<PreferencesHelper> mPreferencesProvider) {
    instance.mPreferences = mPreferencesProvider.get();
  }

  public static void injectMAnalyticsHelpers(
      SettingsActivity.GeneralPreferenceFragment instance,
      Provider<AnalyticsHelpers> mAnalyticsHelpersProvider) {
    instance.mAnalyticsHelpers = mAnalyticsHelpersProvider.get();
  }
}
