package com.zenvalin.mobile_sdk.media_client.media.audio.aac;

import com.zenvalin.mobile_sdk.media_client.frame.AudioMode;
import com.zenvalin.mobile_sdk.media_client.media.audio.VariableRateAudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.util.bytes.BitReader;
import com.zenvalin.mobile_sdk.media_client.util.bytes.BitWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AacLcAudioFormatInfo extends VariableRateAudioFormatInfo
{
	private static final Logger _logger = Logger.getLogger(AacLcAudioFormatInfo.class.getName());

	/**
	 * These are the default AU-header field widths in bits, used when none are given.
	 */
	private static final int SIZE_LENGTH = 13;
	private static final int INDEX_LENGTH = 3;
	private static final int INDEX_DELTA_LENGTH = 3;

	/**
	 * The position in this table is the 4-bit samplingFrequencyIndex. Indices 13 and 14 have no
	 * entry, and 15 means an explicit 24-bit rate follows.
	 */
	private static final int[] SAMPLING_FREQUENCY_INDEX = new int[] 
	{ 
		96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000,
		7350
	};

	/**
	 * The position is the 4-bit channelConfiguration. Index 7 maps to 8 channels and index 0 to 0.
	 */
	private static final int[] CHANNEL_CONFIGURATION_INDEX = new int[] 
	{ 
		0, 1, 2, 3, 4, 5, 6, 8 
	};

	private final int _samplesPerFrame;
	private final int _sizeLength;
	private final int _indexLength;
	private final int _indexDeltaLength;

	public AacLcAudioFormatInfo(int samplesPerFrame, int samplingRate, int channels)
	{
		this(samplesPerFrame, samplingRate, channels, SIZE_LENGTH, INDEX_LENGTH, INDEX_DELTA_LENGTH);
	}

	public AacLcAudioFormatInfo(int samplesPerFrame, int samplingRate, int channels, int sizeLength, int indexLength,
			int indexDeltaLength) {
		super(samplingRate, channels);
		this._samplesPerFrame = samplesPerFrame;
		this._sizeLength = sizeLength;
		this._indexLength = indexLength;
		this._indexDeltaLength = indexDeltaLength;
	}

	/**
	 * Parses a buffer according to 3.3 GA Specific Configuration. This assumes
	 * that the provided bit reader reads directly from the beginning of the GA
	 * Specific data.
	 * <P>
	 * refer to "ISO/IEC 14496-3 AAC" Table 1.18 - Syntax of GASpecificConfig()
	 *
	 * @param reader
	 *            bitreader
	 * @param samplingRate
	 *            sample-rate
	 * @param channels
	 *            number of channels.
	 * @return AacLcAudioFormatInfo
	 * @throws IOException
	 *             reading from the bit reader failed.
	 */
	private static AacLcAudioFormatInfo decodeGASpecificConfig(BitReader reader, int samplingRate, int channels) throws IOException 
	{
		int samplesPerFrame = 1024;

		// When the flag is set the frame is 960 samples, otherwise 1024.
		boolean frameLengthFlag = (reader.readBit() != 0);
		if (frameLengthFlag) {
			samplesPerFrame = 960;
		}

		// These two bits are read only to advance the reader. Their values are ignored.
		reader.readBit(); // dependsOnCoder
		reader.readBit(); // extensionFlag
		return new AacLcAudioFormatInfo(samplesPerFrame, samplingRate, channels);
	}

	public static AacLcAudioFormatInfo parseConfig(byte[] config) throws IOException
	{
		BitReader reader = new BitReader(config);

		// The layout is 5 bits object type, 4 bits frequency index, an optional 24-bit rate, 4
		// bits channel index and 3 GA bits. Without the rate that is 5+4+4+3 = 16 bits, the two
		// bytes the decoder constructor expects.
		int objectType = reader.readBits(5);
		MpegAudioObjectType mpegAudioObjectType = MpegAudioObjectType.parse(objectType);

		// Unknown ids parse to NULL, so every type except 2 is rejected here.
		if (mpegAudioObjectType != MpegAudioObjectType.AAC_LC)
		{
			throw new IOException("audio codec not implemented with ID: " + objectType);
		}

		int samplingFrequencyIndex = reader.readBits(4);
		int samplingRate;

		if (samplingFrequencyIndex >= 0 && samplingFrequencyIndex < 13)
		{
			samplingRate = SAMPLING_FREQUENCY_INDEX[samplingFrequencyIndex];
		}
		else if (samplingFrequencyIndex == 15)
		{
			samplingRate = reader.readBits(24);
		}
		else
		{
			throw new IOException("Unknown samplingFrequencyIndex value: " + samplingFrequencyIndex);
		}

		int channelConfigIndex = reader.readBits(4);
		int channels;

		if (channelConfigIndex >= 0 && channelConfigIndex < CHANNEL_CONFIGURATION_INDEX.length)
		{
			channels = CHANNEL_CONFIGURATION_INDEX[channelConfigIndex];
		}
		else
		{
			throw new IOException("Unknown channelConfiguration value: " + channelConfigIndex);
		}

		return decodeGASpecificConfig(reader, samplingRate, channels);

	}

	/**
	 * Create GASpecificConfig data. Assumes that frame length or # of samples
	 * per block is either 960 or 1024.
	 * <p>
	 * refer to "ISO/IEC 14496-3 AAC" Table 1.18 - Syntax of
	 * GASpecificConfig().
	 * 
	 * @param writer BitWriter
	 * @throws IOException Invalid amount of samples per block.
	 */
	private void writeGASpecificConfig(BitWriter writer) throws IOException
	{
		int samplesPerBlock = getSamplesPerBlock();

		switch (samplesPerBlock) {
			case 960:
				writer.writeBit(true);
				break;
			case 1024:
				writer.writeBit(false);
				break;
			default:
				throw new IOException(String.format( "Unable to encode samples per frame (%d) since we can only encode 1024 and 960.", getSamplesPerBlock()));
		}

		// assuming we have always depend on core coder false
		writer.writeBit(false); // dependsOnCoder

		// we don't have an extension
		writer.writeBit(false); // extensionFlag
	}


	@Override
	public AudioMode getAudioMode()
	{
		return AudioMode.AAC_LC;
	}

	public int getMimeParamIndexDeltaLength()
	{
		return _indexDeltaLength;
	}

	public int getMimeParamIndexLength()
	{
		return _indexLength;
	}

	public int getMimeParamSizeLength()
	{
		return _sizeLength;
	}

	public int getSampleDuration()
	{
		// This gives milliseconds per frame, truncated. For example 1024 / 44100 * 1000 = 23.2,
		// which returns 23.
		return (int) (((float) getSamplesPerBlock() / (float) getSampleRate()) * 1000f);
	}

	public int getSamplesPerBlock()
	{
		return _samplesPerFrame;
	}

	@Override
	public String toString()
	{
		return "AAC LC Audio Info \n" + super.toString() + "Samples per frame: " + getSamplesPerBlock() + "\n";
	}

	/**
	 * Generate the AudioSpecific config.
	 * <p>
	 * refer to "ISO/IEC 14496-3 AAC" Table 1.15 - Syntax of
	 * AudioSpecificConfig()
	 * @throws IOException the channel count or samples per block cannot be encoded.
	 */
	public byte[] writeConfig() throws IOException 
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		BitWriter writer = new BitWriter(buffer);

		// audioObjectType set to 2 for AAC LC
		writer.writeBits(MpegAudioObjectType.AAC_LC.getTypeId(), 5);
		// The first match wins. For example 44100 Hz (index 4), stereo (index 2) and 1024 samples
		// give the bits 00010 0100 0010 000, which is 0x12 0x10.
		int samplingRateIndex = -1;
		for (int i = 0; i < SAMPLING_FREQUENCY_INDEX.length; i++)
		{
			if (SAMPLING_FREQUENCY_INDEX[i] == getSampleRate())
			{
				samplingRateIndex = i;
				break;
			}
		}

		// A rate outside the table adds 24 bits. The config then runs past two bytes and the
		// byte-array decoder constructor no longer parses it.
		if (samplingRateIndex == -1)
		{
			// we cannot encode as index, so we encode the full value
			samplingRateIndex = 15;
		}

		writer.writeBits(samplingRateIndex, 4);
		if (samplingRateIndex == 15) 
		{
			_logger.log(Level.WARNING, "Unable to encode sample rate as using index, so encoding full value");
			writer.writeBits(getSampleRate(), 24);
		}

		int channelConfigurationIndex = -1;
		for (int i = 0; i < CHANNEL_CONFIGURATION_INDEX.length; i++)
		{
			if (CHANNEL_CONFIGURATION_INDEX[i] == getChannels())
			{
				channelConfigurationIndex = i;
				break;
			}
		}
		// A channel count missing from the table, such as 7, cannot be written and fails here.
		if (channelConfigurationIndex == -1)
		{
			throw new IOException(String.format("Unable to encode nr of channels (%d) using channel index table.", getChannels()));
		}

		writer.writeBits(channelConfigurationIndex, 4);

		writeGASpecificConfig(writer);

		writer.flush();
		return buffer.toByteArray();
	}
}
