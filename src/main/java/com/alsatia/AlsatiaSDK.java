package com.alsatia;

import android.content.Context;

/**
 * Hands out the application context, once the Application class has called init.
 */
public class AlsatiaSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() throws UninitializedException {
        if (sContext == null) {
            throw new UninitializedException();
        }
        return sContext;
    }
}
