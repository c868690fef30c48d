/*
 * Audio playback controls with a settable State; synchronization and play time come from
 * SynchronizedComponent.
 */
package com.zenvalin.mobile_sdk.media_client.media.player;

public interface AudioPlayer extends SynchronizedComponent {
  enum State {
    On, Off, Mute, mPlayAudioState, Paused
  }

  long DELAY_WHEN_PAUSED_MS = 50;

  void pause();
  void play();
  void resume();
  State getState();
  void setState(final State state);
  void release();
  void stop();
}
