/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): the promise a native method settles for JavaScript. */
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
