package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    public void pushMap(WritableMap value) {
        values.add(value);
    }

    public void pushArray(WritableArray value) {
        values.add(value);
    }

    public List<Object> toArrayList() {
        return values;
    }
}
