/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): creates the React context with the
 * packages' native modules, then tells its listeners. */
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
  public interface ReactInstanceEventListener {
    void onReactContextInitialized(ReactContext context);
  }

  private final Context context;
  private final List<ReactPackage> packages;
  private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
  private volatile ReactContext currentReactContext;
  private boolean startedCreating;

  public ReactInstanceManager(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = packages;
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.remove(listener);
  }

  public synchronized boolean hasStartedCreatingInitialContext() {
    return startedCreating;
  }

  public void createReactContextInBackground() {
    synchronized (this) {
      if (startedCreating) {
        return;
      }
      startedCreating = true;
    }
    // Unlike React Native, which builds the context on a background thread and notifies listeners
    // on the UI thread, this stub builds it and calls each listener synchronously on the caller's
    // thread.
    ReactApplicationContext reactContext = new ReactApplicationContext(context);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
    reactContext.initializeWithModules(modules);
    currentReactContext = reactContext;
    for (ReactInstanceEventListener listener : listeners) {
      listener.onReactContextInitialized(reactContext);
    }
  }
}
