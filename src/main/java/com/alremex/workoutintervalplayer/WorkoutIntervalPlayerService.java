/*
 * Runs a headless JavaScript task as a foreground service and emits a "SimpleTimerTick" event to
 * JavaScript about every second while the service lives. onCreate starts a Timer whose task calls
 * sendEventToJS with an empty map. sendEventToJS hops to the main thread and either emits at once
 * or waits for the React context to be created. getTaskConfig turns the start intent into the task
 * config, onHeadlessJsTaskStart shows the ongoing notification, and onHeadlessJsTaskFinish sends a
 * tick carrying the finish flag. onDestroy then cancels the timer and drops the instance manager
 * reference.
 */
package com.alremex.workoutintervalplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.jstasks.LinearCountingRetryPolicy;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.alremex.MainActivity;
import com.alremex.R;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

public class WorkoutIntervalPlayerService extends HeadlessJsTaskService {
  private static final int ONGOING_NOTIFICATION_ID = 983473532;
  private static final String CHANNEL_ID = "WorkoutIntervalChannel";
  public static final String ACTION_TAG = "workoutinterval_start_action";
  public static final String START_ACTION = "workoutinterval_start_action";
  public static final String STOP_ACTION = "workoutinterval_stop_action";
  private static final String Tag = "NativePlayer";
  /**
   * Supplies the channel name and description for the notification channel.
   */
  private final WorkoutIntervalPushNotificationConfig notificationConfig = new WorkoutIntervalPushNotificationConfig();
  private Timer timer;
  private TimerTask task;
  private ReactInstanceManager reactInstanceManager;

  private void createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel serviceChannel = new NotificationChannel(
              CHANNEL_ID,
              notificationConfig.getChannelName(),
              NotificationManager.IMPORTANCE_LOW
      );
      serviceChannel.setDescription(notificationConfig.getChannelDescription());
      // Clearing the sound keeps the low-importance channel silent.
      serviceChannel.setSound(null, null);
      NotificationManager manager = getSystemService(NotificationManager.class);
      manager.createNotificationChannel(serviceChannel);
    }
  }

  /**
   * The builder must already carry CHANNEL_ID on Android O and later, and the channel is created
   * here before the notification is built.
   */
  private Notification buildForegroundNotification(Notification.Builder notification) {
    createNotificationChannel();

    Intent notificationIntent = new Intent(this, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(this,
      0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

    return notification.setContentTitle(getNotificationTitle())
      .setContentText(getNotificationText())
      .setSmallIcon(R.drawable.appicon)
      .setContentIntent(pendingIntent)
      .setTicker(getNotificationTitle())
      .setSound(null, null)
      .build();
  }

  private CharSequence getNotificationTitle() {
    return "Interval Workout";
  }

  private String getNotificationText() {
    return "";
  }

  private void sendEventToJS (final WritableMap data) {
    // React context lookups and listener registration run on the main thread, so the timer thread
    // posts its work there.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The local copy lets the one-shot listener remove itself from the same manager even if
        // clear later nulls the field.
        final ReactInstanceManager manager = reactInstanceManager;
        if (reactInstanceManager != null) {
          ReactContext context = reactInstanceManager.getCurrentReactContext();
          if (context != null) {
            new TickEventDelivery(context).sendEvent(data);
          } else {
            reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
              @Override
              public void onReactContextInitialized(ReactContext context) {
                // Each waiting event is delivered once; its listener then goes.
                manager.removeReactInstanceEventListener(this);
                new TickEventDelivery(context).sendEvent(data);
              }
            });

            // Starts context creation only if it hasn't begun, so several waiting events don't
            // each trigger a new build.
            if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
              reactInstanceManager.createReactContextInBackground();
            }
          }
        } else {
          // Also reached for runnables queued before clear ran, since the field is read when the
          // runnable executes.
          Log.d(Tag, "run: no instanceManager");
        }
      }
    });
  }

  private TimerTask createTimerTask () {
    class IntervalTimerTask extends TimerTask {
      public void run() {
        sendEventToJS(Arguments.createMap());
      }
    }
    return new IntervalTimerTask();
  }

  private void clear () {
    if (this.task != null) {
      this.task.cancel();
      this.task = null;
    }
    if (this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
    // Dropping the reference makes any tick still queued on the main thread be logged and
    // discarded.
    reactInstanceManager = null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(Tag, "onCreate");
    ReactApplication app = (ReactApplication)getApplication();
    reactInstanceManager = app.getReactNativeHost().getReactInstanceManager();
    this.timer = new Timer();
    this.task = createTimerTask();
    // With no initial delay and a 1000 ms period, the first tick goes out right away and the next
    // ones follow about every second until clear cancels the timer.
    this.timer.scheduleAtFixedRate(this.task, 0, 1_000);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    clear();
    Log.d(Tag, "onDestroy");
  }

  @Override
  public void onHeadlessJsTaskFinish(int taskId) {
    Log.d(Tag, "onHeadlessJsTaskFinish: " + taskId);
    // The finish event is posted before super runs, and super may stop the service once no tasks
    // remain.
    sendFinishedTask();
    super.onHeadlessJsTaskFinish(taskId);
    // Passing true also removes the ongoing notification.
    stopForeground(true);
  }

  private void sendFinishedTask () {
    WritableMap data = Arguments.createMap();
    data.putBoolean(WorkoutIntervalPlayerModule.FINISH_KEY, true);
    sendEventToJS(data);
  }

  @Override
  public void onHeadlessJsTaskStart(int taskId) {
    super.onHeadlessJsTaskStart(taskId);
    Log.d(Tag, "onHeadlessJsTaskStart: " + taskId);
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new Notification.Builder(this, CHANNEL_ID);
    } else {
      builder = new Notification.Builder(this);
    }
    Notification notification = buildForegroundNotification(builder);
    // Promoting the service to the foreground shows the notification for as long as the task runs.
    startForeground(ONGOING_NOTIFICATION_ID, notification);
  }

  /**
   * Binds one React context to emit to and drops the event if that context has no active
   * JavaScript instance.
   */
  private static class TickEventDelivery {
    private ReactContext context;

    TickEventDelivery(ReactContext context) {
      this.context = context;
    }

    public void sendEvent () {
      WritableMap params = Arguments.createMap();
      sendEvent(params);
    }

    public void sendEvent (WritableMap params) {
      // Guards against a context whose JavaScript instance is gone or not yet ready.
      if (context.hasActiveCatalystInstance()) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("SimpleTimerTick", params);
      }
    }
  }

  @Nullable
  @Override
  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras != null) {
      Bundle data = extras.getBundle("data");
      // An intent without a "data" bundle is read as an empty map.
      if (data == null) {
        data = new Bundle();
      }
      ReadableMap dataMap = Arguments.fromBundle(data);
      int totalTime = dataMap.getInt("totalTime");
      LinearCountingRetryPolicy policy = new LinearCountingRetryPolicy(10, 1000);
      // The task timeout is one and a half times the workout's total time.
      return new HeadlessJsTaskConfig(
        WorkoutIntervalPlayerModule.HEADLESS_TASK,
        Arguments.fromBundle(extras),
        (long) (totalTime * 1.5),
        true,
        policy
        );
    }
    // With no extras, no headless task is started for this intent.
    return null;
  }
}
