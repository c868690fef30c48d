package com.zenvalin.mobile_sdk.media_client;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Common interface which controls a media stream
 */
public interface StreamController {

    /**
     * The class contains stream timestamp range
     */
    class StreamInterval {

        /**
         * Both bounds are set once in the constructor and never change. Nothing checks that start
         * precedes end.
         */
        public final long _startTimestamp;
        public final long _endTimestamp;

        public StreamInterval(long startTimestamp, long endTimestamp) {
            _startTimestamp = startTimestamp;
            _endTimestamp = endTimestamp;
        }
    }

    /**
     * Stops media streaming
     */
    void disconnect();

    /**
     * Returns stream audio format info
     *
     * @return Audio format info
     */
    AudioFormatInfo getAudioFormatInfo();

    long getMaxRange();

    String getStreamConfig();

    /**
     * @return Observable of the stream's timestamp interval
     */
    Observable<StreamInterval> getInterval();

    /**
     * Returns the next frame of the stream
     *
     * @return One of {@link com.zenvalin.mobile_sdk.media_client.frame.Frame} subclasses
     */
    Frame getNextFrame() throws MobileSdkError, IOException;

    /**
     * Pauses the media stream
     */
    void pause() throws IOException, MobileSdkError, TimeoutException;

    /**
     * Plays the media stream
     */
    void play() throws IOException, MobileSdkError, TimeoutException;

    /**
     * Plays the media stream
     *
     * @param speedRate Video speed rate
     */
    void play(double speedRate) throws IOException, MobileSdkError, TimeoutException;
}
