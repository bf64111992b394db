// Stands in for the host OS's app-switch observer service (the OPLUS framework add-on that reports
// activities and apps coming to or leaving the foreground). Without the OS service it can only see
// this process: it reports the activities of this app, and this app entering or leaving the
// foreground, from the Application's activity callbacks.
package com.oplus.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OplusAppSwitchManager {
    /** Told when a watched activity or app enters or exits the foreground. */
    public interface OnAppSwitchObserver {
        void onActivityEnter(String activityName);

        void onActivityExit(String activityName);

        void onAppEnter(String packageName);

        void onAppExit(String packageName);
    }

    private static final class Registration {
        final OnAppSwitchObserver observer;
        final List<String> activityNames;
        final List<String> packageNames;

        Registration(OnAppSwitchObserver observer, List<String> activityNames, List<String> packageNames) {
            this.observer = observer;
            this.activityNames = activityNames;
            this.packageNames = packageNames;
        }
    }

    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private boolean callbacksRegistered;
    private int startedCount;

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    /** Watches activityNames and packageNames; true when the observer was registered. */
    public synchronized boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer,
                                                          List<String> activityNames, List<String> packageNames) {
        if (context == null || observer == null) {
            return false;
        }
        Context app = context.getApplicationContext();
        if (!callbacksRegistered && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Callbacks());
            callbacksRegistered = true;
        }
        registrations.add(new Registration(observer, activityNames, packageNames));
        return true;
    }

    public void unregisterAppSwitchObserver(OnAppSwitchObserver observer) {
        for (Registration registration : registrations) {
            if (registration.observer == observer) {
                registrations.remove(registration);
            }
        }
    }

    private void dispatch(Activity activity, boolean enter) {
        String name = activity.getClass().getName();
        String pkg = activity.getPackageName();
        for (Registration registration : registrations) {
            if (registration.activityNames != null && registration.activityNames.contains(name)) {
                if (enter) {
                    registration.observer.onActivityEnter(name);
                } else {
                    registration.observer.onActivityExit(name);
                }
            }
        }
        boolean appEnter = enter && startedCount == 1;
        boolean appExit = !enter && startedCount == 0;
        if (!appEnter && !appExit) {
            return;
        }
        for (Registration registration : registrations) {
            if (registration.packageNames != null && registration.packageNames.contains(pkg)) {
                if (appEnter) {
                    registration.observer.onAppEnter(pkg);
                } else {
                    registration.observer.onAppExit(pkg);
                }
            }
        }
    }

    private final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            dispatch(activity, true);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount = Math.max(0, startedCount - 1);
            dispatch(activity, false);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
