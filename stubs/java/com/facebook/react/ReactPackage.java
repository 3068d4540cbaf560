package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext context);
}
