/*
 * Plays a live or recorded item as a chain of progressive media chunks through ExoPlayer, keeping
 * a map from each chunk's absolute start timestamp to its playlist index so relative times can be
 * turned into seeks. The constructor builds the source factory and the playlist on the calling
 * thread, then posts player creation to the main thread; every command that changes the player is
 * also posted there, so commands queue behind creation. Player callbacks become PlaybackState
 * reports, and when an ongoing item runs out, more chunk URLs are fetched, appended and followed
 * by a deferred seek that fires on the next timeline change.
 */
package com.zenvalin.mobile_sdk.media_client.mp4;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.zenvalin.mobile_sdk.R;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.streamer.StreamerItemDecorator;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ExoMediaClient implements MediaClient {
	private static final String TAG = "ExoMediaClient";
	private static final long DEFAULT_STEP_MS = 200;
	private static final long MS_PER_SEC = 1000;

	/**
	 * Turns player callbacks into PlaybackState notifications, and drives fetching of more chunks
	 * when playback of an ongoing item reaches the end.
	 */
	public final class EventListenerImpl implements Player.EventListener {
		private EventListenerImpl() {}

		@Override
		public void onLoadingChanged(boolean isLoading) {
			// Loading alone is not reported as Buffering unless the player is also in its
			// buffering state; when loading stops, Playing or Paused is chosen from playWhenReady.
			if (isLoading) {
				Log.d(TAG, "onLoadingChanged()::Buffering...");
				if (_player.getPlaybackState() == Player.STATE_BUFFERING) {
					_streamListener.onPlaybackStateChange(PlaybackState.Buffering);
				}
			} else {
				Log.d(TAG, "onLoadingChanged()::Buffering... DONE");
				_streamListener.onPlaybackStateChange(_player.getPlayWhenReady() ? PlaybackState.Playing : PlaybackState.Paused);
			}
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
			Log.d(TAG, "onPlaybackParametersChanged()::" + playbackParameters.speed + ", " + playbackParameters.pitch);
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			Log.e(TAG, "onPlayerError()::", error);
			// Detaching here means no further state changes reach the stream listener after Error
			// is reported.
			_player.removeListener(this);
			_streamListener.onPlaybackStateChange(PlaybackState.Error);
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// 1 = idle, 2 = buffering, 3 = ready, 4 = ended
			switch (playbackState) {
				case 2:
					Log.d(TAG, "onPlayerStateChanged()::Buffering");
					_streamListener.onPlaybackStateChange(PlaybackState.Buffering);
					break;
				case 1:
					Log.d(TAG, "onPlayerStateChanged()::Idle");
					break;
				case 3:
					Log.d(TAG, "onPlayerStateChanged()::" + ((playWhenReady) ? "Playing" : "Paused"));
					_streamListener.onPlaybackStateChange(playWhenReady ? PlaybackState.Playing : PlaybackState.Paused);
					break;
				case 4:
					Log.d(TAG, "onPlayerStateChanged()::Ended");
					// An ongoing item can grow past the chunks already in the playlist, so the end
					// is treated as a wait for more data rather than a real end.
					if (_streamerItemDecorator.isOngoing()) {
						_streamListener.onPlaybackStateChange(PlaybackState.Buffering);
						fetchNewChunks();
					} else {
						_streamListener.onPlaybackStateChange(PlaybackState.Ended);
					}
					break;
				default:
					Log.w(TAG, "onPlayerStateChanged()::Unsupported state: " + playbackState);
			}
		}

		@Override
		public void onPositionDiscontinuity(int reason) {
			Log.d(TAG, "onPositionDiscontinuity()::" + reason);
		}

		@Override
		public void onSeekProcessed() {
			Log.d(TAG, "onSeekProcessed()::");
		}

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
			Log.d(TAG, "onTimelineChanged()::" + reason);
			// One-shot hook: it is set only after new chunks are appended, so the deferred seek
			// waits until the timeline includes them, and clearing it stops later timeline changes
			// from repeating the seek.
			if (_onSetSourceCompletesRunnable != null) {
				_onSetSourceCompletesRunnable.run();
				_onSetSourceCompletesRunnable = null;
			}
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			Log.d(TAG, "onTracksChanged()::trackGroups(" + trackGroups.length + "), trackSelections(" + trackSelections.length + ")");
		}

		// Delegates to the listener's default implementation
		@Override
		public void onRepeatModeChanged(int value) {
			Player.EventListener.super.onRepeatModeChanged(value);
		}

		// Delegates to the listener's default implementation
		@Override
		public void onShuffleModeEnabledChanged(boolean flag) {
			Player.EventListener.super.onShuffleModeEnabledChanged(flag);
		}
	}

	private void fetchNewChunks() {
		// Resumes at the item's known span, relative to its start; for start 10000 and end 70000
		// the offset is 60000, which jumpTo adds back to the start to get 70000.
		fetchNewChunks(_streamerItemDecorator.getEndMs() - _streamerItemDecorator.getStartMs());
	}

	/**
	 * The factory must exist before setSource runs because setSource uses it; the player is built
	 * later on the main thread and prepared with the playlist assembled here.
	 */
	private void init(StreamerItemDecorator streamerItemDecorator) {
		_streamerItemDecorator = streamerItemDecorator;
		RenderersFactory renderersFactory = new DefaultRenderersFactory(_context, 2);

		AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
		TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
		String userAgent = Util.getUserAgent(_context, _context.getString(R.string.app_name));
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(_context, userAgent, null);

		_mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
		setSource(streamerItemDecorator.getChunkUrls());
		_uiThreadHandler.post(() -> {
			_player = new SimpleExoPlayer.Builder(_context, renderersFactory).setTrackSelector(trackSelector).build();
			_player.setVideoSurface(_surface);
			_player.addListener(new EventListenerImpl());
			_player.prepare(_playlist);
		});
	}

	/**
	 * Entries come in ascending timestamp order from the TreeMap, and indices continue from the
	 * current playlist size, so with 3 sources already queued, two new chunks get indices 3 and 4.
	 * The first call creates the playlist. A repeated timestamp overwrites its earlier index in
	 * the map.
	 */
	private void setSource(TreeMap<Long, String> timestampUrls) {
		int mediaIndex = (_playlist != null) ? _playlist.getSize() : 0;
		for (Map.Entry<Long, String> entry : timestampUrls.entrySet()) {
			String url = entry.getValue();
			ProgressiveMediaSource mediaSource = _mediaSourceFactory.createMediaSource(Uri.parse(url));

			if (_playlist == null) {
				_playlist = new ConcatenatingMediaSource(new MediaSource[]{mediaSource});
			} else {
				_playlist.addMediaSource(mediaSource);
			}

			long timestamp = entry.getKey();
			Log.i(TAG, "setSource()::" + new Date(timestamp) + "::" + mediaIndex + "::Url=" + url);
			_mediaSourcePositions.put(timestamp, mediaIndex);
			mediaIndex++;
		}
	}

	private StreamerItemDecorator _streamerItemDecorator;
	private ConcatenatingMediaSource _playlist;
	private ProgressiveMediaSource.Factory _mediaSourceFactory;

	/**
	 * Absolute chunk start timestamp in ms, mapped to the chunk's window index in the playlist;
	 * jumpTo and getCurrentTimestamp depend on it matching the playlist order.
	 */
	private final TreeMap<Long, Integer> _mediaSourcePositions = new TreeMap<>();

	/**
	 * All handling should remain on the UI thread
	 */
	private final Handler _uiThreadHandler;
	/**
	 * Set by fetchNewChunks and consumed by onTimelineChanged.
	 */
	private Runnable _onSetSourceCompletesRunnable;

	private final Surface _surface;
	private final Context _context;
	private final MediaClient.StreamListener _streamListener;

	private SimpleExoPlayer _player;
	private final CompositeDisposable _compositeDisposable = new CompositeDisposable();

	public ExoMediaClient(Context context,
	                      Surface surface,
	                      StreamerItemDecorator streamerItemDecorator,
	                      MediaClient.StreamListener streamListener) {
		_context = context;
		_surface = surface;
		_streamListener = streamListener;
		_uiThreadHandler = new Handler(Looper.getMainLooper());

		init(streamerItemDecorator);
	}

	@Override
	public long getBufferEndTimestampMs() {
		// The player is made by a task posted to the main thread; until it runs, nothing is buffered.
		if (_player == null) {
			return 0;
		}
		long ret = _player.getBufferedPosition();
		Log.i(TAG, "getBufferEndTimestampMs()::" + ret);
		return ret;
	}

	@Override
	public long getCurrentTimestamp() {
		if (_player == null) {
			return 0;
		}
		// Linear reverse lookup of the current window's chunk. The result is in whole seconds from
		// the item start, so a chunk keyed start+30000 played to 4500 ms gives 34. The method
		// returns 0 when no chunk matches.
		for (Map.Entry<Long, Integer> entry : _mediaSourcePositions.entrySet()) {
			if (entry.getValue() == _player.getCurrentWindowIndex()) {
				return (entry.getKey() + _player.getCurrentPosition() - _streamerItemDecorator.getStartMs()) / MS_PER_SEC;
			}
		}
		return 0;
	}

	private void fetchNewChunks(long timestampMs) {
		// An empty result or an error ends playback; otherwise the chunks are appended. The
		// subscription is kept so release can dispose of it.
		_compositeDisposable.add(_streamerItemDecorator.fetchOngoingChunkUrls()
				.subscribe(given -> {
							Log.d(TAG, "fetchNewChunks()::Size=" + given.size());
							if (given.isEmpty()) {
								_streamListener.onPlaybackStateChange(PlaybackState.Ended);
							} else {
								setSource(given);
								// The seek cannot run yet because the appended windows are not in
								// the player's timeline until it reports a change.
								_onSetSourceCompletesRunnable = () -> jumpTo(timestampMs);
							}
						},
						/**
						 * Error handler
						 */
						error -> {
							Log.e(TAG, "fetchNewChunks()::Failed: " + error.getMessage());
							_streamListener.onPlaybackStateChange(PlaybackState.Ended);
						}));
	}

	@Override
	public void jumpTo(long timestampMs) {
		// timestampMs is relative to the item start. Past the end, an ongoing item fetches more
		// chunks; a finished one reports Ended.
		long requestedPositionMs = _streamerItemDecorator.getStartMs() + timestampMs;
		if (requestedPositionMs > _streamerItemDecorator.getEndMs()) {
			if (_streamerItemDecorator.isOngoing()) {
				fetchNewChunks(timestampMs);
			} else {
				_streamListener.onPlaybackStateChange(PlaybackState.Ended);
			}
		} else {
			// floorKey picks the chunk starting at or before the target. With chunks keyed 1000000
			// (index 0) and 1060000 (index 1), jumpTo(75000) on start 1000000 targets 1075000,
			// selects index 1 and seeks 15000 ms into it.
			Long key = _mediaSourcePositions.floorKey(requestedPositionMs);
			// Null means the target lies before the first known chunk start.
			if (key == null) {
				Log.e(TAG, "jumpTo()::No media source available for timestamp (ms) = " + requestedPositionMs);
			} else {
				int mediaIndex = _mediaSourcePositions.get(key);
				long diff = requestedPositionMs - key;
				Log.i(TAG, "jumpTo()::" + new Date(requestedPositionMs) + "::" + mediaIndex + "::" + diff);
				_uiThreadHandler.post(() -> {
					_player.seekTo(mediaIndex, diff);
				});
			}
		}
	}

	@Override
	public void muteAudio(boolean mute) {
		Log.i(TAG, "muteAudio()::" + mute);
		_uiThreadHandler.post(() -> {
			_player.setVolume(mute ? 0f : 1f);
		});
	}

	@Override
	public void pause() {
		Log.i(TAG, "pause()::");
		_uiThreadHandler.post(() -> {
			_player.setPlayWhenReady(false);
		});
	}

	@Override
	public void play() {
		Log.i(TAG, "play()::");
		_uiThreadHandler.post(() -> {
			_player.setPlayWhenReady(true);
		});
	}

	@Override
	public void release() {
		// The posted stop and the stop-and-release task run in posting order on the main thread.
		// Disposing first keeps pending fetch results from appending chunks after release.
		stop();
		Log.i(TAG, "release()::");
		_compositeDisposable.dispose();
		_uiThreadHandler.post(() -> {
			_player.stop();
			_player.release();
		});
	}

	@Override
	public void resume() {
		// Identical to play.
		Log.i(TAG, "resume()::");
		_uiThreadHandler.post(() -> {
			_player.setPlayWhenReady(true);
		});
	}

	@Override
	public void setSpeedRate(float rate) {
		Log.d(TAG, "setRate()::" + rate);
		_uiThreadHandler.post(() -> {
			_player.setPlaybackParameters(new PlaybackParameters(rate));
		});
	}

	@Override
	public void stepBy(int step) {
		// The step size is one frame's duration, taken from the current video format.
		_uiThreadHandler.post(() -> {
			/**
			 * Get frame duration in ms
			 */
			long frameDurationMs =
					(_player.getVideoFormat() != null) ? (MS_PER_SEC / (long) _player.getVideoFormat().frameRate) : -1;

			/**
			 * Handle unknown parameters
			 */
			if (frameDurationMs <= 0) {
				// A null format yields -1, and the unknown rate value -1 gives 1000/-1, a negative
				// result. A rate above 1000 truncates to 0. Each of these falls back to 200 ms; 30
				// fps gives 1000/30 = 33 ms.
				frameDurationMs = DEFAULT_STEP_MS;
			}

			Log.i(TAG, "stepBy()::" + step + "::" + frameDurationMs + " ms");

			// Pausing first leaves the player on the stepped frame. A negative step moves back, so
			// -2 at 30 fps seeks 66 ms earlier.
			_player.setPlayWhenReady(false);
			_player.seekTo(_player.getCurrentPosition() + (step * frameDurationMs));
		});
	}

	@Override
	public void stop() {
		Log.i(TAG, "stop()::");
		_uiThreadHandler.post(() -> {
			_player.stop();
		});
	}
}
