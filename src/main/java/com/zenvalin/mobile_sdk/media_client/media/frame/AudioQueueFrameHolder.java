package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Simple frame holder for audio, just keeping the pushed frames in a queue
 * and returning the frames one after another.
 */
public class AudioQueueFrameHolder implements IFrameHolder<AudioFrame, AudioFrame>{

    /**
     * Audio frames.
     */
    private Queue<AudioFrame> _frames = new ConcurrentLinkedQueue<>();

    @Override
    public void clear() {
        _frames.clear();
    }

    @Override
    public AudioFrame getNext() {
        // Returns null on an empty queue instead of throwing.
        return _frames.poll();
    }

    @Override
    public void push(final AudioFrame frame) {
        // Frames are kept in push order with no timestamp checks.
        _frames.add(frame);
    }
}
