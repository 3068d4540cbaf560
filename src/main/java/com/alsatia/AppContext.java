package com.alsatia;

import android.content.Context;

/**
 * The same context as AlsatiaSDK, under the name some callers use.
 */
public class AppContext {
    public static Context getContext() throws UninitializedException {
        return AlsatiaSDK.getApplicationContext();
    }
}
