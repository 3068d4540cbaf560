package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public class Arguments {
    /** The map as a Bundle: nested maps become Bundles and arrays ArrayLists. */
    public static Bundle toBundle(ReadableMap map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : map.toHashMap().entrySet()) {
            Object v = convert(e.getValue());
            if (v instanceof Bundle) {
                bundle.putBundle(e.getKey(), (Bundle) v);
            } else if (v instanceof ArrayList) {
                bundle.putSerializable(e.getKey(), (ArrayList<?>) v);
            } else if (v instanceof Integer) {
                bundle.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(e.getKey(), (Boolean) v);
            } else {
                bundle.putString(e.getKey(), (String) v);
            }
        }
        return bundle;
    }

    private static Object convert(Object v) {
        if (v instanceof ReadableMap) {
            return toBundle((ReadableMap) v);
        }
        if (v instanceof WritableArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : ((WritableArray) v).toArrayList()) {
                list.add(convert(item));
            }
            return list;
        }
        return v;
    }
}
