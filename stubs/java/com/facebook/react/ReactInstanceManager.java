package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public class ReactInstanceManager {
    private final Context context;
    private final List<ReactPackage> packages;
    private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
    private ReactApplicationContext reactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return reactContext != null;
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    /** Creates the context and the packages' native modules once, then attaches the root view. */
    void attachRootView(ReactRootView rootView, Activity activity) {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(context);
            for (ReactPackage p : packages) {
                reactContext.getNativeModules().addAll(p.createNativeModules(reactContext));
            }
            for (ReactInstanceEventListener l : new ArrayList<>(listeners)) {
                l.onReactContextInitialized(reactContext);
            }
        }
        reactContext.setCurrentActivity(activity);
        rootView.onAttached();
    }
}
