/*
 * Lets audio and video players be delayed to line up and report play time.
 */
package com.zenvalin.mobile_sdk.media_client.media.player;

public interface SynchronizedComponent {
  void synchronize(final long timeDifference);
  long getPlayTime();
}
