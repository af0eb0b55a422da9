/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): a service that runs a JavaScript
 * task for each start that has a task config. With no engine to run it, a task ends when its
 * timeout passes on the main looper; the service stops itself when no task is left. */
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import java.util.HashSet;
import java.util.Set;

public abstract class HeadlessJsTaskService extends Service {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Set<Integer> activeTasks = new HashSet<>();
  private int lastTaskId;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig == null) {
      return START_NOT_STICKY;
    }
    int taskId = ++lastTaskId;
    activeTasks.add(taskId);
    onHeadlessJsTaskStart(taskId);
    // A timeout of 0 ends the task at once here; in React Native it means no timeout.
    handler.postDelayed(() -> onHeadlessJsTaskFinish(taskId), taskConfig.getTimeout());
    return START_REDELIVER_INTENT;
  }

  protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

  public void onHeadlessJsTaskStart(int taskId) {
  }

  public void onHeadlessJsTaskFinish(int taskId) {
    activeTasks.remove(taskId);
    if (activeTasks.isEmpty()) {
      stopSelf();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
