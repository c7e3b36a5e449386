package com.renvirix.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.renvirix.di.AppModuleKt;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: starts Koin and the app-wide services, holds the EventBus and knows whether
 * the app is in the foreground. Written in Java so that callers may use both eventBus and
 * getEventBus(), also through SchoolFoxApplication_.
 */
public class SchoolFoxApplication extends Application implements Configuration.Provider {

    public static EventBus eventBus = EventBus.getDefault();

    private static int startedActivities = 0;

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process starts with no activity shown.
        startedActivities = 0;
        AppModuleKt.startApplication(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // The tracking log is sent when the app goes to the background.
                if (--startedActivities == 0) AppModuleKt.sendLog();
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                AppModuleKt.trackLastActivity(activity);
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
