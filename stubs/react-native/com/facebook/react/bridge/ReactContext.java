/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): the context that holds the native
 * modules and delivers events to JavaScript. Each emitted event is kept, name and payload, in
 * emittedEvents, in the order JavaScript would receive it. */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  public final List<Map.Entry<String, Object>> emittedEvents = new CopyOnWriteArrayList<>();
  private final Map<Class<?>, NativeModule> nativeModules = new ConcurrentHashMap<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
      (eventName, data) -> emittedEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));
  private volatile boolean active;

  public ReactContext(Context base) {
    super(base);
  }

  /** Registers the modules and makes the context active, as the bridge does once it is up. */
  public void initializeWithModules(List<NativeModule> modules) {
    for (NativeModule module : modules) {
      nativeModules.put(module.getClass(), module);
    }
    active = true;
  }

  public boolean hasActiveCatalystInstance() {
    return active;
  }

  /**
   * Only RCTDeviceEventEmitter works here; any other JavaScript module interface throws
   * ClassCastException.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(emitter);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    return moduleInterface.cast(nativeModules.get(moduleInterface));
  }
}
