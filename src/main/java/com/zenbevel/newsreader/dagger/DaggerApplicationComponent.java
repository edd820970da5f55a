/*
 * Implements ApplicationComponent by wiring one provider per dependency and one members injector
 * per injectable class, once for each instance. The Builder must receive an ApplicationModule
 * before build(). The constructor then runs initialize, which creates the providers in dependency
 * order, so each factory is handed providers that already exist. Bindings wrapped in DoubleCheck
 * are built on first use and reused after that: the context, descriptor service, downloader, and
 * analytics and ad helpers. The others build a new object per request. Each inject overload
 * forwards to its stored injector.
 */
package com.zenbevel.newsreader.dagger;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenbevel.newsreader.AlarmReceiver;
import com.zenbevel.newsreader.AlarmReceiver_MembersInjector;
import com.zenbevel.newsreader.AllSectionFragment;
import com.zenbevel.newsreader.AllSectionFragment_MembersInjector;
import com.zenbevel.newsreader.AllSectionRecyclerViewAdapter;
import com.zenbevel.newsreader.AllSectionRecyclerViewAdapter_MembersInjector;
import com.zenbevel.newsreader.BootEventReceiver;
import com.zenbevel.newsreader.BootEventReceiver_MembersInjector;
import com.zenbevel.newsreader.DescriptorService_Factory;
import com.zenbevel.newsreader.Downloader;
import com.zenbevel.newsreader.DownloaderIntentService;
import com.zenbevel.newsreader.DownloaderIntentService_MembersInjector;
import com.zenbevel.newsreader.Downloader_Factory;
import com.zenbevel.newsreader.FavoriteFragment;
import com.zenbevel.newsreader.FavoriteFragment_MembersInjector;
import com.zenbevel.newsreader.FavoriteRecyclerViewAdapter;
import com.zenbevel.newsreader.FavoriteRecyclerViewAdapter_MembersInjector;
import com.zenbevel.newsreader.MainActivity;
import com.zenbevel.newsreader.MainActivity_MembersInjector;
import com.zenbevel.newsreader.PageFragment;
import com.zenbevel.newsreader.PageFragment_MembersInjector;
import com.zenbevel.newsreader.PagerActivity;
import com.zenbevel.newsreader.PagerActivity_MembersInjector;
import com.zenbevel.newsreader.RemoteUrlActivity;
import com.zenbevel.newsreader.RemoteUrlActivity_MembersInjector;
import com.zenbevel.newsreader.SettingsActivity;
import com.zenbevel.newsreader.SettingsActivity_GeneralPreferenceFragment_MembersInjector;
import com.zenbevel.newsreader.SettingsActivity_MembersInjector;
import com.zenbevel.newsreader.util.AdHelpers;
import com.zenbevel.newsreader.util.AdHelpers_Factory;
import com.zenbevel.newsreader.util.AnalyticsHelpers;
import com.zenbevel.newsreader.util.AnalyticsHelpers_Factory;
import com.zenbevel.newsreader.util.PreferencesHelper;
import com.zenbevel.newsreader.util.PreferencesHelper_Factory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private MembersInjector<AllSectionFragment> allSectionFragmentMembersInjector;

  private Provider descriptorServiceProvider;

  /**
   * DoubleCheck makes this lazy and single-instance, so every consumer below shares one Context
   * from the module.
   */
  private Provider<Context> provideApplicationContextProvider;

  private Provider<Downloader> downloaderProvider;

  private MembersInjector<AllSectionRecyclerViewAdapter> allSectionRecyclerViewAdapterMembersInjector;

  private MembersInjector<FavoriteFragment> favoriteFragmentMembersInjector;

  private MembersInjector<FavoriteRecyclerViewAdapter> favoriteRecyclerViewAdapterMembersInjector;

  private Provider<AnalyticsHelpers> analyticsHelpersProvider;

  private Provider<AdHelpers> adHelpersProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  /**
   * Unscoped, so each injection or dependent factory gets a new PreferencesHelper built from the
   * shared context and a fresh AlarmManager lookup.
   */
  private Provider<PreferencesHelper> preferencesHelperProvider;

  private MembersInjector<SettingsActivity.GeneralPreferenceFragment> generalPreferenceFragmentMembersInjector;

  private MembersInjector<SettingsActivity> settingsActivityMembersInjector;

  private MembersInjector<PagerActivity> pagerActivityMembersInjector;

  private MembersInjector<PageFragment> pageFragmentMembersInjector;

  private MembersInjector<RemoteUrlActivity> remoteUrlActivityMembersInjector;

  /**
   * Unscoped; only the downloader service and alarm receiver injectors read it.
   */
  private Provider<ConnectivityManager> provideConnectivityManagerProvider;

  private MembersInjector<DownloaderIntentService> downloaderIntentServiceMembersInjector;

  private MembersInjector<AlarmReceiver> alarmReceiverMembersInjector;

  /**
   * Not wrapped in DoubleCheck, so every new PreferencesHelper makes the module fetch an
   * AlarmManager again.
   */
  private Provider<AlarmManager> provideAlarmManagerProvider;

  private MembersInjector<BootEventReceiver> bootEventReceiverMembersInjector;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each create call keeps the provider value it is handed at that moment.
   * If a line moved above the field it reads, the factory would store null and fail on first use.
   * For example, placing the downloaderProvider line after the adapter injectors would give them
   * null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // The context is the root of the graph, and almost every later factory takes this provider.
    this.provideApplicationContextProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationContextFactory.create(builder.applicationModule));

    this.provideAlarmManagerProvider = ApplicationModule_ProvideAlarmManagerFactory.create(builder.applicationModule);

    // This must follow both the context and the alarm manager lines, since PreferencesHelper is
    // built from them.
    this.preferencesHelperProvider = PreferencesHelper_Factory.create(provideApplicationContextProvider, provideAlarmManagerProvider);

    // The single descriptor service keeps the one PreferencesHelper it got when first created,
    // while other consumers still receive new helpers.
    this.descriptorServiceProvider = DoubleCheck.provider(DescriptorService_Factory.create(provideApplicationContextProvider, preferencesHelperProvider));

    this.allSectionFragmentMembersInjector = AllSectionFragment_MembersInjector.create(descriptorServiceProvider);

    // The Downloader depends on the descriptor service, so this line cannot move above the
    // previous ones.
    this.downloaderProvider = DoubleCheck.provider(Downloader_Factory.create(provideApplicationContextProvider, descriptorServiceProvider));

    this.allSectionRecyclerViewAdapterMembersInjector = AllSectionRecyclerViewAdapter_MembersInjector.create(downloaderProvider, provideApplicationContextProvider);

    this.favoriteFragmentMembersInjector = FavoriteFragment_MembersInjector.create(descriptorServiceProvider);

    this.favoriteRecyclerViewAdapterMembersInjector = FavoriteRecyclerViewAdapter_MembersInjector.create(downloaderProvider, provideApplicationContextProvider);

    this.analyticsHelpersProvider = DoubleCheck.provider(AnalyticsHelpers_Factory.create(provideApplicationContextProvider));

    this.adHelpersProvider = DoubleCheck.provider(AdHelpers_Factory.create(provideApplicationContextProvider));

    // The provider arguments follow the injector's create signature in order, so reordering them
    // would mismatch the parameter types.
    this.mainActivityMembersInjector = MainActivity_MembersInjector.create(descriptorServiceProvider, preferencesHelperProvider, analyticsHelpersProvider, adHelpersProvider);

    this.generalPreferenceFragmentMembersInjector = SettingsActivity_GeneralPreferenceFragment_MembersInjector.create(preferencesHelperProvider, analyticsHelpersProvider);

    this.settingsActivityMembersInjector = SettingsActivity_MembersInjector.create(analyticsHelpersProvider);

    // PagerActivity draws on five bindings; two are unscoped and three are single-instance, so
    // each injection builds a new PreferencesHelper alongside the shared objects.
    this.pagerActivityMembersInjector = PagerActivity_MembersInjector.create(analyticsHelpersProvider, adHelpersProvider, descriptorServiceProvider, downloaderProvider, preferencesHelperProvider);

    this.pageFragmentMembersInjector = PageFragment_MembersInjector.create(downloaderProvider, descriptorServiceProvider);

    this.remoteUrlActivityMembersInjector = RemoteUrlActivity_MembersInjector.create(analyticsHelpersProvider, adHelpersProvider, descriptorServiceProvider, preferencesHelperProvider);

    // This is created late only because no earlier injector needs it; any spot before the service
    // injector would work.
    this.provideConnectivityManagerProvider = ApplicationModule_ProvideConnectivityManagerFactory.create(builder.applicationModule);

    this.downloaderIntentServiceMembersInjector = DownloaderIntentService_MembersInjector.create(downloaderProvider, descriptorServiceProvider, provideConnectivityManagerProvider, preferencesHelperProvider);

    this.alarmReceiverMembersInjector = AlarmReceiver_MembersInjector.create(preferencesHelperProvider, provideConnectivityManagerProvider);

    this.bootEventReceiverMembersInjector = BootEventReceiver_MembersInjector.create(preferencesHelperProvider);
  }

  @Override
  public void inject(AllSectionFragment fragment) {
    // The injector reads its providers now, so a DoubleCheck binding not yet used is created
    // during this call.
    allSectionFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AllSectionRecyclerViewAdapter adapter) {
    allSectionRecyclerViewAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void inject(FavoriteFragment fragment) {
    favoriteFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FavoriteRecyclerViewAdapter adapter) {
    favoriteRecyclerViewAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void inject(MainActivity activity) {
    mainActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SettingsActivity.GeneralPreferenceFragment fragment) {
    generalPreferenceFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SettingsActivity activity) {
    settingsActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PagerActivity activity) {
    pagerActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PageFragment fragment) {
    pageFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(RemoteUrlActivity activity) {
    remoteUrlActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(DownloaderIntentService service) {
    // The service gets the shared downloader and descriptor service, plus a new PreferencesHelper
    // and ConnectivityManager lookup per injection.
    downloaderIntentServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(AlarmReceiver receiver) {
    alarmReceiverMembersInjector.injectMembers(receiver);
  }

  @Override
  public void inject(BootEventReceiver receiver) {
    // The boot receiver only needs the preferences helper, so this injection touches neither the
    // downloader nor the network bindings.
    bootEventReceiverMembersInjector.injectMembers(receiver);
  }

  /**
   * Collects the one required module; the private constructor makes callers go through builder().
   */
  public static final class Builder {
    private ApplicationModule applicationModule;
  
    private Builder() {
    }
  
    public ApplicationComponent build() {
      // Failing here keeps initialize from building factories around a null module.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }
  
    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null argument throws at once instead of being left for build() to report.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
