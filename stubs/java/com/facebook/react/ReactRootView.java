package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public class ReactRootView extends FrameLayout {
    private ReactRootViewEventListener eventListener;
    private Bundle appProperties;
    private String moduleName;

    public interface ReactRootViewEventListener {
        void onAttachedToReactInstance(ReactRootView rootView);
    }

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(ReactRootViewEventListener listener) {
        eventListener = listener;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    public String getJSModuleName() {
        return moduleName;
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle options) {
        this.moduleName = moduleName;
        this.appProperties = options;
        TextView text = new TextView(getContext());
        text.setText(moduleName + " " + options);
        addView(text);
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // Unlike React Native, whose attachRootView takes only the view, this stub also passes the
        // Activity its context wraps, so that context must wrap one.
        manager.attachRootView(this, (Activity) c);
    }

    void onAttached() {
        if (eventListener != null) {
            eventListener.onAttachedToReactInstance(this);
        }
    }
}
