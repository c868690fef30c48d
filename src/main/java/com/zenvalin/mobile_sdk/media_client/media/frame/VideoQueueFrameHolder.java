package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Simple frame holder for video support, just keeping the pushed frames in a queue
 * and returning the frames one after another.
 */
public class VideoQueueFrameHolder implements IFrameHolder<VideoFrame, EfficientVideoFrame>{

    /**
     * Video frames.
     */
    private Queue<EfficientVideoFrame> _videoFrames = new ConcurrentLinkedQueue<>();

    @Override
    public void clear() {
        _videoFrames.clear();
    }

    @Override
    public EfficientVideoFrame getNext() {
        // Returns null on an empty queue instead of throwing.
        return _videoFrames.poll();
    }

    @Override
    public void push(final VideoFrame frame) {
        // Each frame is wrapped when pushed, so getNext hands out the wrapper rather than the
        // pushed VideoFrame.
        _videoFrames.add(new EfficientVideoFrame(frame));
    }
}
