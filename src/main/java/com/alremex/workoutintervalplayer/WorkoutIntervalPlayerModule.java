/*
 * Bridges JavaScript to the interval player service: the module exposes the headless task name and
 * finish flag as constants, and play or stop wraps the JavaScript params in an Intent for
 * WorkoutIntervalPlayerService. play must come first, since stop only ends the running service.
 */
package com.alremex.workoutintervalplayer;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

public class WorkoutIntervalPlayerModule extends ReactContextBaseJavaModule {
  public static String HEADLESS_TASK = "WorkoutIntervalPlayerTask";
  public static String FINISH_KEY = "finished";

  public WorkoutIntervalPlayerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public Map<String, Object> getConstants() {
    // JavaScript reads these names to register its headless task and to spot the finish flag in
    // tick events.
    Map<String, Object> constants = new HashMap<>();
    constants.put("headlessTask", HEADLESS_TASK);
    constants.put("FINISH_KEY", FINISH_KEY);
    return constants;
  }

  @ReactMethod
  public void play (ReadableMap params, Promise promise) {
    Intent startService = new Intent(getReactApplicationContext(), WorkoutIntervalPlayerService.class);
    Bundle bundle = new Bundle();
    // The params go under the "data" key, where the service's getTaskConfig looks for totalTime.
    bundle.putBundle("data", Arguments.toBundle(params));
    bundle.putString(WorkoutIntervalPlayerService.ACTION_TAG, WorkoutIntervalPlayerService.START_ACTION);
    startService.putExtras(bundle);
    getReactApplicationContext().startService(startService);
    // Resolves at once with an empty map, without waiting for the service to start.
    promise.resolve(Arguments.createMap());
  }

  @ReactMethod
  public void stop(ReadableMap params, Promise promise) {
    Intent startService = new Intent(getReactApplicationContext(), WorkoutIntervalPlayerService.class);
    Bundle bundle = new Bundle();
    bundle.putBundle("data", Arguments.toBundle(params));
    bundle.putString(WorkoutIntervalPlayerService.ACTION_TAG, WorkoutIntervalPlayerService.STOP_ACTION);
    startService.putExtras(bundle);
    // stopService ends the service, whose onDestroy cancels the tick timer; the extras built above
    // are not read on this path.
    getReactApplicationContext().stopService(startService);
    promise.resolve(Arguments.createMap());
  }

  @Override
  public String getName() {
    return "WorkoutIntervalPlayer";
  }
}
