/*
 * Exposes a native module named "RNHelper" to React Native JavaScript, whose backHome call
 * finishes the activity currently hosting the React screen.
 */
package com.alsatia.toefl.ui.words;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNHelper extends ReactContextBaseJavaModule {

    public RNHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNHelper";
    }

    @ReactMethod
    public void backHome() {
        getCurrentActivity().finish();
    }

}
