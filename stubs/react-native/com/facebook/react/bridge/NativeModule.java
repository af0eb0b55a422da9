/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): a module JavaScript reaches by its name. */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
