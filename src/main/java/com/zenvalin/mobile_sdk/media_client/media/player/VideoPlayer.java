/*
 * Video playback controls; synchronization and play time come from SynchronizedComponent.
 */
package com.zenvalin.mobile_sdk.media_client.media.player;

public interface VideoPlayer extends SynchronizedComponent {
  void play();
  void pause();
  void resume();
  void stop();
}
