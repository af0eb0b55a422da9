/*
 * Gives React Native its host: one ReactNativeHost built with this Application and returned each
 * time React asks for it, listing the packages whose native modules the bridge loads.
 */
package com.alremex;

import android.app.Application;

import com.alremex.audioRouter.AudioRouterPackage;
import com.alremex.workoutintervalplayer.WorkoutIntervalPlayerPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // Each package here contributes exactly one native module.
      return Arrays.asList(new AudioRouterPackage(), new WorkoutIntervalPlayerPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
