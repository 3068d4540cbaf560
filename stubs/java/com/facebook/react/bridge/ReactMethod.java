package com.facebook.react.bridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 * Stand-in for React Native, whose runtime can't run on a JVM: only the members this app calls.
 * No JavaScript runs; the root view shows the launch options it was given.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactMethod {
}
