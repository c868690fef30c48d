/*
 * A Runnable task with start and stop controls and a working-state query.
 */
package com.zenvalin.mobile_sdk.media_client.media.player;

public interface SynchronizationHandler extends Runnable {
  boolean isWorking();
  void start();
  void stop();
}
