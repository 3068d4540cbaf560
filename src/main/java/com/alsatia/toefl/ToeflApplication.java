/*
 * Application entry point: on start it initialises AlsatiaSDK and puts the saved access token into
 * the shared HTTP headers. It also serves one ReactNativeHost, whose only package exposes the
 * RNHelper native module to React Native code.
 */
package com.alsatia.toefl;

import android.app.Application;

import com.alsatia.AlsatiaSDK;
import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.net.HttpHeaders;
import com.alsatia.toefl.ui.words.RNHelper;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class ToeflApplication extends Application implements ReactApplication {
    /**
     * Created once with the application; getReactNativeHost returns this same instance every time.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext context) {
                    return Collections.<NativeModule>singletonList(new RNHelper(context));
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AlsatiaSDK.init(this);
        // When no token is stored, the empty default is passed on as it is.
        HttpHeaders.addAccessToken(AccountSharedPreference.getString(this, "access_token", ""));
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
