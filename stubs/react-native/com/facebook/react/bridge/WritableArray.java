/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): an array handed to JavaScript. */
package com.facebook.react.bridge;

public interface WritableArray {
  void pushMap(ReadableMap map);
}
