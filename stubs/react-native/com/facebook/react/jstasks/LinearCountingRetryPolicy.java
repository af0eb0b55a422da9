/* Stand-in for React Native (its bridge needs a native JavaScript engine this JVM lacks): how often, and how far apart, a
 * failed headless task is retried. */
package com.facebook.react.jstasks;

public class LinearCountingRetryPolicy {
  /** A task here never fails (it only waits out its timeout), so nothing is ever retried. */
  public LinearCountingRetryPolicy(int retryAttempts, int delayBetweenAttemptsInMs) {
  }
}
