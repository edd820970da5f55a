/*
 * Builds the dependency graph once when the application starts and hands it out to activities and
 * services. onCreate builds the component before any activity or service code runs. The static
 * applicationComponent overloads find that component from a Context. They return it directly for
 * the application itself, go through getApplication for an Activity or IntentService, and
 * otherwise move up to the application context.
 */
package com.zenbevel.newsreader;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;

import com.zenbevel.newsreader.dagger.ApplicationComponent;
import com.zenbevel.newsreader.dagger.ApplicationModule;
import com.zenbevel.newsreader.dagger.DaggerApplicationComponent;

public class NewsReaderApplication extends Application{

    private ApplicationComponent applicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        initializeInjector();
    }

    private void initializeInjector() {
        // The module is given this application instance, and the built component is kept for the
        // process lifetime.
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
    }

    /**
     * Useful for activities: applicationComponent(this).inject(this)
     */
    public static ApplicationComponent applicationComponent (Context context) {
        // Dispatch is on the runtime type, so an Activity passed as a plain Context still reaches
        // the Activity overload.
        if (context == null) throw new IllegalArgumentException("Context cannot be null");
        //the base case
        if (context instanceof NewsReaderApplication)
            return ((NewsReaderApplication)context).getApplicationComponent();

        //else: get it through the activity or service's application
        if (context instanceof Activity)
            return NewsReaderApplication.applicationComponent((Activity) context);
        // Other context types, including services that are not IntentService, fall through to the
        // application-context step below.
        if (context instanceof IntentService)
            return NewsReaderApplication.applicationComponent((IntentService) context);

        //peel the context
        if (context  == context.getApplicationContext()){
            //stuck at the top of the peeling process and we don't know how to proceed
            throw new IllegalArgumentException("Do not know how get applicationComponent from context of type " + context.getClass().getCanonicalName());
        }
        //recursive call with the level of context up
        return NewsReaderApplication.applicationComponent(context.getApplicationContext());
    }

    public static ApplicationComponent applicationComponent (Activity activity){
        // The cast throws ClassCastException if the manifest names a different Application class.
        NewsReaderApplication reader = (NewsReaderApplication) activity.getApplication();
        return reader.getApplicationComponent();
    }

    public static ApplicationComponent applicationComponent (IntentService service){
        NewsReaderApplication reader = (NewsReaderApplication) service.getApplication();
        return reader.getApplicationComponent();
    }

    /**
     * Returns null if called before onCreate has built the component.
     */
    public ApplicationComponent getApplicationComponent() {return this.applicationComponent;}
}
