/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): an app that hosts React Native. */
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
