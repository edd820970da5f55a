/*
 * Declares the singleton-scoped dependency graph built from ApplicationModule, with one inject
 * overload for each Android class that gets fields from it: fragments, adapters, activities, a
 * service and two broadcast receivers. Each caller passes itself to the matching overload, and the
 * graph fills its injected members.
 */
package com.zenbevel.newsreader.dagger;

import com.zenbevel.newsreader.AlarmReceiver;
import com.zenbevel.newsreader.AllSectionFragment;
import com.zenbevel.newsreader.AllSectionRecyclerViewAdapter;
import com.zenbevel.newsreader.BootEventReceiver;
import com.zenbevel.newsreader.DownloaderIntentService;
import com.zenbevel.newsreader.FavoriteFragment;
import com.zenbevel.newsreader.FavoriteRecyclerViewAdapter;
import com.zenbevel.newsreader.MainActivity;
import com.zenbevel.newsreader.PageFragment;
import com.zenbevel.newsreader.PagerActivity;
import com.zenbevel.newsreader.RemoteUrlActivity;
import com.zenbevel.newsreader.SettingsActivity;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    void inject(AllSectionFragment fragment);

    void inject(AllSectionRecyclerViewAdapter adapter);

    void inject(FavoriteFragment fragment);

    void inject(FavoriteRecyclerViewAdapter adapter);

    void inject(MainActivity activity);

    /**
     * The nested preference fragment needs its own overload because injection is chosen by the
     * exact static type passed in.
     */
    void inject(SettingsActivity.GeneralPreferenceFragment fragment);

    void inject(SettingsActivity activity);

    void inject(PagerActivity activity);

    void inject(PageFragment fragment);

    void inject(RemoteUrlActivity activity);

    void inject(DownloaderIntentService service);

    void inject(AlarmReceiver receiver);

    void inject(BootEventReceiver receiver);
}
