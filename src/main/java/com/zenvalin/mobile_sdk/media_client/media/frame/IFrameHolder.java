package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;

/**
 * Interface for the frame holder for input and output frame objects.
 *
 */
public interface IFrameHolder<E extends Frame, R extends Frame>  {

    /**
     * Completely clears the underlying buffer.
     */
    void clear();

    /**
     * Gets the next frame from the underlying buffer.
     * @return The next frame.
     * @throws MobileSdkError if no more frames are available.
     */
    R getNext() throws MobileSdkError;

    /**
     * Pushes a frame into the buffer.
     * @param newFrame the frame to be pushed to the buffer.
     */
    void push(E newFrame);
}
