package com.facebook.react;

import android.app.Application;

import java.util.List;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager instanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public boolean hasInstance() {
        return instanceManager != null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (instanceManager == null) {
            instanceManager = new ReactInstanceManager(application, getPackages());
        }
        return instanceManager;
    }
}
