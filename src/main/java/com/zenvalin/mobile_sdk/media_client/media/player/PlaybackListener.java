/*
 * Callback through which a player reports PlaybackState changes, such as Buffering.
 */
package com.zenvalin.mobile_sdk.media_client.media.player;

public interface PlaybackListener {
  void onStateChange(final PlaybackState state);
}
