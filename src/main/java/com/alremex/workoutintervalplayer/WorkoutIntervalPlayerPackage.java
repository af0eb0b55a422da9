/*
 * Gives the bridge one WorkoutIntervalPlayerModule per call, built on the React context passed in,
 * so JavaScript can drive the interval player.
 */
package com.alremex.workoutintervalplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class WorkoutIntervalPlayerPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new WorkoutIntervalPlayerModule(reactContext));
  }
}
