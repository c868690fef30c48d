package com.zenvalin.mobile_sdk.media_client.media;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/**
 * A {@link CustomCodec} instance is responsible of converting/processing {@code byte[]} from one format to another.
 *
 */
public interface CustomCodec
{
    /**
     * Prepares the codec for encoding/decoding FROM a stream/file. If this codec is going to be
     * used in this way, then this call is mandatory. If exceptions are thrown during the
     * initialization phase, calling {@link #release()} is mandatory.
     * @throws IllegalStateException    if already initialized.
     * @throws MobileSdkError    in case of general error during the initialization phase,
     */
    void init() throws IllegalStateException, MobileSdkError;


    /**
     * Offers the input array to the decoder for conversion to the needed format
     * (be it PCM, ALAW, RGB, etc).
     * @param bytes the {@code byte[]} to convert into the needed format.
     * @return the converted data as a {@code byte[]} or {@code null} if data is not available (yet).
     * @throws IllegalStateException    if not initialized, or the input array is {@code null} (or zero sized).
     * @throws MobileSdkError           if this codec is not able to decode the given type of data, or there was
     *                                  a general encoding/decoding fault, or it is not able to return the
     *                                  decoded data (a good example of this would be if the decoder absolutely
     *                                  needs several input payloads and can only decode when it has the neighboring
     *                                  payloads, etc.)
     */
    byte[] offer(final byte[] bytes) throws IllegalStateException, MobileSdkError;


    /**
     * Flushes the codec; that is, it "forgets" any non-processed data.
     */
    void flush();

    /**
     * Resets and closes the decoder /releases any disposable resources.
     */
    void release();

    /**
     * Each {@link CustomCodec} has an {@link State} that is initiated as {@link State#Off}. As
     * {@link #init()} is being called, the state of the codec is updated to {@link State#Ready} that
     * allows the {@link #offer(byte[])} calls. If at any point an exception/error is thrown, then
     * the state is updated to {@link State#Error} and no calls to {@link #offer(byte[])} is allowed.
     *
     * @return the current {@link State} of this codec.
     */
    State getState();

    /**
     * Lifecycle is Off until init() succeeds, then Ready, where offer() is allowed. Any thrown
     * exception or error moves the codec to Error, where only release() works. Calling offer()
     * before init() throws IllegalStateException, and so does a second init(). A failed init()
     * still requires release(). flush() discards pending input without changing the state, and
     * offer() may return null while a decoder waits for more payloads.
     */
    enum State
    {
        /**
         * Denotes that this custom codec is not ready and allows no {@code offer(byte[])} calls until
         * it is initialized properly (i.e. {@code init()} has been called).
         */
        Off,

        /**
         * Denotes that this custom codec is ready, properly initialized, and allows {@code offer(byte[])}
         * calls.
         */
        Ready,

        /**
         * Denotes that this custom codec has encountered an error and only {@code release()} would work.
         */
        Error
    }
}
