/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): a map handed to JavaScript. */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putBoolean(String key, boolean value);

  void putMap(String key, ReadableMap value);

  void putArray(String key, WritableArray value);
}
