/*
 * Wraps an Android MediaCodec AAC decoder in a small state machine with Off, Ready and Error
 * states. A constructor hands a format description to setup: either one built from frame, rate and
 * channel values, or one parsed from a two-byte AudioSpecificConfig by
 * AacLcAudioFormatInfo.parseConfig. init builds a MediaFormat that carries that config as
 * codec-specific data, then starts the codec and moves the state from Off to Ready. While Ready,
 * offer passes each encoded block to decode, which does one non-blocking input and output
 * exchange. release stops the codec and returns to Off, so callers must call init before offer and
 * may call init again after release.
 */
package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.media.CustomCodec;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Advanced audio coding decoder.
 *
 */
public class AacDecoderImpl extends AudioDecoder
{
    private static final String LOG_TAG = "AacDecoderImpl";

    /**
     * Format key under which prepareMediaFormat hands the AudioSpecificConfig bytes from
     * writeConfig to the codec as its codec-specific data.
     */
    private static final String KEY_CSD_0 = "csd-0";

    private static final boolean VERBOSE = false;

    /**
     * Returned by decode whenever a call produces no decoded output, so callers get a zero-length
     * array instead of null.
     */
    private static final byte[] EMPTY_BUFFER = new byte[]{};

    /**
     * Off after a valid setup, Ready after init starts the codec, Error for a rejected format or a
     * failed codec start; offer, init and release all branch on it.
     */
    private CustomCodec.State mState;

    /**
     * Separates the two ways into Error: it is false only when setup got a null format, which
     * makes init and offer throw the invalid-audio-format MobileSdkError instead of
     * IllegalStateException.
     */
    private boolean mAudioFormatIsValid = true;

    /**
     * Non-null only between a successful init and stopMediaCodec.
     */
    private MediaCodec _mediaCodec;

    /**
     * Read by prepareMediaFormat; stays null when setup received null, and in that case init never
     * reaches the codec because the state is Error.
     */
    private AacLcAudioFormatInfo mAacLcAudioFormatInfo;

    public AacDecoderImpl(final int samplesPerFrame, final int sampleRate, final int channels)
    {
        this(new AacLcAudioFormatInfo(samplesPerFrame, sampleRate, channels));
    }

    public AacDecoderImpl(final AacLcAudioFormatInfo aacLcAudioFormatInfo)
    {
        setup(aacLcAudioFormatInfo);
    }

    public AacDecoderImpl(byte[] aacConfigBitmap) throws IOException
    {
        // Only a config of exactly two bytes is parsed; null or any other length puts the decoder
        // straight into Error as an invalid format, while parse failures such as a non-AAC-LC
        // object type leave the constructor as IOException.
        if ((aacConfigBitmap == null) || (aacConfigBitmap.length != 2))
        {
            setup(null);
        }
        else
        {
            final AacLcAudioFormatInfo aacLcAudioFormatInfo = AacLcAudioFormatInfo.parseConfig(aacConfigBitmap);
            setup(aacLcAudioFormatInfo);
        }
    }

    /**
     * decodes audio frame(s)
     *
     * @param encodedFrame - the byte array of the encoded frame(s) to be decoded
     */
    @TargetApi(16)
    private static byte[] decode(final byte[] encodedFrame, final MediaCodec mediaCodec)
    {
        try
        {
            int inputBufferIndex;
            ByteBuffer inputBuffer;

            // send a copy of the encoded frame to decoder.
            inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
            // The dequeue above does not wait, so with no free input buffer the frame is not
            // queued at all, yet output is still polled below.
            if (inputBufferIndex >= 0)
            {
                inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];

                // A null frame queues an empty buffer flagged END_OF_STREAM so the codec can emit
                // its remaining output.
                if (encodedFrame != null)
                {
                    // clear resets position and limit so the frame is written from offset 0; put
                    // throws if the frame is larger than the buffer capacity.
                    inputBuffer.clear();
                    inputBuffer.put(encodedFrame);
                    mediaCodec.queueInputBuffer(inputBufferIndex,
                            0,
                            encodedFrame.length,
                            0,
                            0);
                }
                else // encodedFrame == null
                {
                    mediaCodec.queueInputBuffer(inputBufferIndex,
                            0,
                            0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }

            // read back the decoded frame.
            final ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // The output buffer array is fetched before dequeueing, so the index returned below
            // selects from this array.
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            final int TIMEOUT_US = 0;
            // Also non-blocking, and at most one decoded buffer is read per call, so decoded
            // output can trail input by one or more calls.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                // Buffer-set and format-change notices carry no data, so this call falls through
                // to EMPTY_BUFFER and a later call picks up the output.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    mediaCodec.getOutputBuffers();
                }
                else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    // TODO: not properly handled, may cause issue if audio stream suddenly change its format.
                    mediaCodec.getOutputFormat();
                }
                else if (outputBufferIndex >= 0)
                {
                    // The copy is bufferInfo.size bytes; for example, 1024 stereo samples of
                    // 16-bit PCM give 1024 × 2 × 2 = 4096 bytes.
                    final int decodeFrameLength = bufferInfo.size;

                    final byte[] decodedFrameTemp = new byte[decodeFrameLength];
                    final ByteBuffer tempOutputBuffer = outputBuffers[outputBufferIndex];
                    tempOutputBuffer.get(decodedFrameTemp);

                    tempOutputBuffer.clear();

                    final byte[] decodeFrame = new byte[decodeFrameLength];
                    System.arraycopy(decodedFrameTemp, 0, decodeFrame, 0, decodeFrameLength);
                    // Each dequeued output buffer must be released after its data is copied,
                    // otherwise the codec runs out of output buffers.
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                    return decodeFrame;
                }
            }

        }
        catch(IllegalStateException illegalStateException)
        {
        	// A codec that is not executing throws IllegalStateException; it is logged here and
        	// the call returns an empty result instead of throwing.
        	Log.e(LOG_TAG ,"EXCEPTION: " + illegalStateException.toString());
            illegalStateException.printStackTrace();
        }

        return EMPTY_BUFFER;
    }

    @TargetApi(16)
    private MediaFormat prepareMediaFormat() throws IOException
    {
        final MediaFormat mediaFormat = new MediaFormat();

        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mAacLcAudioFormatInfo.getChannels());
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mAacLcAudioFormatInfo.getSampleRate());
        
        // writeConfig throws IOException for a channel count missing from its table or for samples
        // per block other than 960 or 1024; init catches this and enters Error.
        byte[] codecConfig = mAacLcAudioFormatInfo.writeConfig();
        mediaFormat.setByteBuffer(KEY_CSD_0, ByteBuffer.wrap(codecConfig));
        
        return mediaFormat;
    }

    /*
     * With a null format info, marks the format as invalid and sets state to CustomCodec.State.Error.
     * Otherwise:
     * 1. stores the audio format info.
     * 2. assign NULL to media-codec.
     * 3. sets state to CustomCodec.State.Off.
     */
    private void setup(final AacLcAudioFormatInfo aacLcAudioFormatInfo)
    {
        if (aacLcAudioFormatInfo == null)
        {
            mAudioFormatIsValid = false;
            mState = CustomCodec.State.Error;
        }
        else
        {
            mState = CustomCodec.State.Off;
            _mediaCodec = null;
            mAacLcAudioFormatInfo = aacLcAudioFormatInfo;
        }
    }

    @TargetApi(16)
    private static MediaCodec startMediaCodec(MediaFormat mediaFormat) throws IOException
    {
        // createDecoderByType may throw IOException, which reaches init's catch; a failure in
        // configure or start releases the codec before rethrowing, so no codec instance is left
        // open.
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

        try
        {
            mediaCodec.configure(mediaFormat, null, null, 0);
            mediaCodec.start();
        }
        catch (RuntimeException e)
        {
            mediaCodec.release();
            throw e;
        }

        return mediaCodec;
    }

    /**
     * {@inheritDoc}
     *
     * @hide
     */
    @TargetApi(16)
    @Override
    public void flush()
    {
        // There is nothing to flush before init or after release.
        if (_mediaCodec == null)
        {
            return;
        }

        try
        {
            // Discards pending input and output; IllegalStateException from a codec in the wrong
            // state is only logged.
            _mediaCodec.flush();
        }
        catch (IllegalStateException illegalStateException)
        {
            Log.e(LOG_TAG, illegalStateException.toString());
        }
    }

    /**
     * Decodes a block of encoded audio data.
     *
     * @hide
     * @param encodedAudioFrame - a block data of encoded frames.
     */
    @Override
    public byte[] offer(final byte[] encodedAudioFrame) throws IllegalStateException, MobileSdkError
    {
        // Error throws on every call, and Off (before init or after release) returns an empty
        // array without touching the codec.
        switch (mState)
        {
            case Error:
                if (mAudioFormatIsValid)
                {
                    throw new IllegalStateException();
                }
                else
                {
                    //TODO : to obtain the appropriate error number
                    throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.INVALID_AUDIO_FORMAT.getDescription());
                }
            case Off:
                Log.w(LOG_TAG, "tried to decode frame(s) while codec is not ready, skip!");
                break;

            case Ready:
                // A null encodedAudioFrame reaches decode as the end-of-stream signal.
                return decode(encodedAudioFrame, _mediaCodec);

            default:
                Log.w(LOG_TAG, "unknown state: " + mState.toString());
                break;
        }

        return new byte[] {};
    }

    /**
     * Stops the mediaCodec.
     * Thread safe: Will check mediaCodec is not-null
     * before trying to stop the codec in case
     * the decoder still in its ready state(new instance created and start is not called).
     */
    @TargetApi(16)
    private synchronized void stopMediaCodec()
    {
        try
        {
            // If stop throws IllegalStateException, the catch below still releases and clears the
            // codec, so a later init creates a fresh one.
            if (_mediaCodec != null)
            {
                _mediaCodec.stop();
                _mediaCodec.release();
                _mediaCodec = null;
            }
        }
        catch (IllegalStateException e)
        {
            Log.e(LOG_TAG, "stopMediaCodec: ", e);
            _mediaCodec.release();
            _mediaCodec = null;
        }
    }

    /**
     * Release all resources which has been created during this AacDecoderImpl initialization and sets it
     * to CustomCodec.State.Off
     *
     * @hide
     */
    @Override
    public void release()
    {
        // Only Ready has a codec to stop; the state then returns to Off, which lets init start the
        // decoder again.
        switch (mState)
        {
            case Ready:
                stopMediaCodec();

                mState = CustomCodec.State.Off;

                Log.v(LOG_TAG, "done!");
                break;

            case Error:
            case Off:

                Log.w(LOG_TAG, "current state is " + mState.toString() + ", release is not applicable, skip!");
                break;

            default:
                Log.w(LOG_TAG, "unknown state: " + mState.toString());
                break;
        }
    }

    /**
     * Initialize configuration of the aac track in the media container.
     *
     * @hide
     */
    @Override
    public void init() throws IllegalStateException, MobileSdkError
    {
        // From Off, any exception while building the format or starting the codec moves the state
        // to Error instead of propagating, and because the format stayed valid, later init and
        // offer calls then throw IllegalStateException.
        switch (mState)
        {
            case Ready:
                Log.w(LOG_TAG, "already initialized and ready, skip!");
                break;
            case Off:
                try {
                    _mediaCodec = startMediaCodec(prepareMediaFormat());
                    mState = CustomCodec.State.Ready;

                    Log.v(LOG_TAG, "done!");
                } catch (Exception e) {
                    mState = CustomCodec.State.Error;
                    Log.e(LOG_TAG, "failed to create codec!");
                    Log.e(LOG_TAG, "EXCEPTION: " + e);

                }
                break;
            case Error:
                if (mAudioFormatIsValid) {
                    throw new IllegalStateException();
                } else {
                    //TODO : to obtain the appropriate error number
                    throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.INVALID_AUDIO_FORMAT.getDescription());
                }
            default:
                Log.w(LOG_TAG, "unknown state: " + mState.toString());
                break;
        }
    }

    /**
     * Always returns null.
     *
     * @hide
     */
    @Override
    public CustomCodec.State getState()
    {
        return null;
    }
}
