/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): the JavaScript task a headless
 * service runs, and the time after which it ends. */
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

public class HeadlessJsTaskConfig {
  private final long timeout;

  /** With no engine to run the task, only its timeout (in ms) is kept. */
  public HeadlessJsTaskConfig(
      String taskKey,
      WritableMap data,
      long timeout,
      boolean allowedInForeground,
      LinearCountingRetryPolicy retryPolicy) {
    this.timeout = timeout;
  }

  public long getTimeout() {
    return timeout;
  }
}
