/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): the event channel to JavaScript. */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
