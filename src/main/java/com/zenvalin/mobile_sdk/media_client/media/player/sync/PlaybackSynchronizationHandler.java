package com.zenvalin.mobile_sdk.media_client.media.player.sync;

import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.SynchronizationHandler;
import com.zenvalin.mobile_sdk.media_client.media.player.SynchronizedComponent;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps audio and video together: every CHECK_INTERVAL_MS it compares their play times, and the
 * player that is ahead by more than TOLERANCE_MS waits for the other (synchronize).
 */
public class PlaybackSynchronizationHandler implements SynchronizationHandler {

    private static final long CHECK_INTERVAL_MS = 500;
    private static final long TOLERANCE_MS = 100;

    private final VideoPlayer _videoPlayer;
    private final AudioPlayer _audioPlayer;
    /**
     * A handler is created to work, so it is working from the start; each start and stop begins a
     * new generation, which ends the loops of the earlier ones.
     */
    private volatile boolean _isWorking = true;
    private final AtomicInteger _generation = new AtomicInteger();

    public PlaybackSynchronizationHandler(final VideoPlayer videoPlayer, final AudioPlayer audioPlayer) {
        _videoPlayer = videoPlayer;
        _audioPlayer = audioPlayer;
    }

    @Override
    public boolean isWorking() {
        return _isWorking;
    }

    @Override
    public void run() {
        final int generation = _generation.get();
        while (_isWorking && generation == _generation.get()) {
            ThreadUtils.sleep(CHECK_INTERVAL_MS);
            // Nothing to compare until both players exist and have played.
            final long videoTime = (_videoPlayer != null) ? _videoPlayer.getPlayTime() : 0;
            final long audioTime = (_audioPlayer != null) ? _audioPlayer.getPlayTime() : 0;
            if (videoTime == 0 || audioTime == 0 || !_isWorking) {
                continue;
            }
            final SynchronizedComponent ahead = (videoTime > audioTime) ? _videoPlayer : _audioPlayer;
            final long difference = Math.abs(videoTime - audioTime);
            if (difference > TOLERANCE_MS) {
                ahead.synchronize(difference);
            }
        }
    }

    @Override
    public synchronized void start() {
        if (!_isWorking) {
            _isWorking = true;
            _generation.incrementAndGet();
            new Thread(this, "PlaybackSynchronizationHandler Thread").start();
        }
    }

    @Override
    public synchronized void stop() {
        _isWorking = false;
        _generation.incrementAndGet();
    }
}
