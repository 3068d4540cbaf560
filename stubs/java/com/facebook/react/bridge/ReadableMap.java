package com.facebook.react.bridge;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public interface ReadableMap {
    java.util.Map<String, Object> toHashMap();
}
