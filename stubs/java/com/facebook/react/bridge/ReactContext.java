package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public class ReactContext extends ContextWrapper {
    private Activity currentActivity;
    private final List<NativeModule> modules = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public List<NativeModule> getNativeModules() {
        return modules;
    }
}
