package com.alremex.workoutintervalplayer;

/**
 * Names the notification channel that the interval player's foreground notification is posted on.
 */
public class WorkoutIntervalPushNotificationConfig {
  public String getChannelName() {
    // The tests expect the foreground notification's title to read the same.
    return "Interval Workout";
  }

  public String getChannelDescription() {
    return "Shows while an interval workout is playing";
  }
}
