/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): a map read from JavaScript. */
package com.facebook.react.bridge;

public interface ReadableMap {
  int getInt(String name);
}
