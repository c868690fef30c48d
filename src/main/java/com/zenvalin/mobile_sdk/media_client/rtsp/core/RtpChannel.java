package com.zenvalin.mobile_sdk.media_client.rtsp.core;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RtpChannel {

   private static final String LOG_TAG = "RtpChannel";

   /**
    * Length of one RTP timestamp wrap in clock ticks. It is divided by ticks per millisecond
    * wherever a wrap offset is computed.
    */
   public static final long RTP_TIMESTAMP_CYCLE_SIZE = 0xFFFFFFFEL;

   public enum MediaType {
      VIDEO, AUDIO, METADATA
   }

   public static final int UNKNOWN_PAYLOAD_TYPE = -1;

   public static final int UNKNOWN_CHANNEL_ID = -1;

   public static final String UNKNOWN_TRACK_ID = "unknownTrack=" + UNKNOWN_PAYLOAD_TYPE;
   
   private int _channelID;
   private String _trackID;
   private int _payloadTypeID;
   private String _contentUri;
   private String _sessionID;
   private int _sampleRate;
   private MediaType _mediaType;
   private AbstractRtpUnitParser _rtpUnitParser;
   private boolean _timestampOffsetSet = false;
   private long _timestampStartValue;
   /**
    * Public, mutable and shared by all channels. Caps how many recent timestamps
    * updateRtpTimestamp keeps.
    */
   public static int TIMESTAMP_LIST_MAXSIZE = 10;
   private List<Long> _timestampList;
   private long _initialTimestamp;
   private long _firstRtpPacketSystemTime;
   private long _timeOffset;
   // For fast forward and rewind we have to emulate a cycle.
   private int _dirMod;
   // The last received timestamp.
   private long _lastRtpTimestamp;
   // Offset to get the right time
   // faking a cycle instead
   // of jumping
   private long _rtpTimestampMiscOffset;
   private long _lastRTPDelta;

   private BufferedOutputStream _timestampStream;

   public RtpChannel(String contentUri, String trackID, int payloadTypeID,
         int samplingRate, MediaType mediaType,
         AbstractRtpUnitParser rtpUnitParser) {

      // default values
      _channelID = UNKNOWN_CHANNEL_ID;
      _trackID = UNKNOWN_TRACK_ID;
      _payloadTypeID = UNKNOWN_PAYLOAD_TYPE;

      // values from SDP and media description
      _contentUri = contentUri;
      // The constructor arguments replace the defaults set above, so a null trackID stays null.
      _trackID = trackID;
      _payloadTypeID = payloadTypeID;
      _sampleRate = samplingRate;
      _mediaType = mediaType;
      _rtpUnitParser = rtpUnitParser;

      // uninitialized values
      _initialTimestamp = -1;
      _dirMod = 1;
      _timestampList = new ArrayList<Long>();
   }

   /**
    * Checks if a RTP cycle has been exceeded. If a RTP cycle is encountered
    * the dynamic RTP timestamp offset is set accordingly, because the
    * timestamp starts with 0 again after a cycle.
    * 
    * In a cycle the timestamp received is lower than the previous one.
    * 
    * @throws IOException
    */
   private void checkRtpTimestampCycle(long newRTPTimestamp) throws IOException {
      // _dirMod flips the sign of the delta. While rewinding (dirMod -1), a rising timestamp
      // counts as the backward step that signals a wrap.
      Log.d(LOG_TAG, "checkRtpTimestampCycle()::Last=" + _lastRtpTimestamp
            + ", new=" + newRTPTimestamp);
      // Calculate in which direction we're going.
      long deltaToLast = (newRTPTimestamp - _lastRtpTimestamp) * _dirMod;

      // Check, if the offset is really a cycle and no jump backwards.
      if (deltaToLast < 0) {
         Log.d(LOG_TAG, "checkRtpTimestampCycle()::delta=" + deltaToLast);

         // sampleRate / 1000 is integer division, so the rate must be at least 1000 or this
         // divides by zero. At 90000 the cycle term is 4294967294 / 90 = 47721858, and the
         // threshold is 47661858. For non-audio media, a backward step up to that size is taken as
         // a second stream and the connection is broken; audio always counts as a wrap. Each
         // accepted wrap adds or subtracts that same 47721858 to the misc offset.
         if (-deltaToLast <= ((RTP_TIMESTAMP_CYCLE_SIZE / (_sampleRate / 1000)) - (60 * 1000))
               && _mediaType != MediaType.AUDIO) {
            // If the timestamp delta in this case is lower than the time it
            // takes for a cycle, then block the incoming frame and close the connection
            Log.w(LOG_TAG, "\n\n"
                  + "#####################################################################################################\n"
                  + "# RTP timestamp was smaller than last one, but the difference wasn't big enough to be a cycle.\n"
                  + "# Last timestamp: "
                  + _lastRtpTimestamp
                  + " Current timestamp: "
                  + newRTPTimestamp
                  + "\n"
                  + "# Difference: "
                  + deltaToLast
                  + ", last RTP delta: "
                  + _lastRTPDelta
                  + "\n"
                  + "# RTPChannel:: "
                  + this
                  + "\n"
                  + "# Breaking Connection.\n"
                  + "#####################################################################################################\n");
            throw new IOException(
                  "timestamp is lower than last timestamp. Possibly two packet streams on single channel");
         }

         // Real timestamp cycle:
         // increase the misc offset when playing forward,
         // decrease the misc offset when playing backward.
         _rtpTimestampMiscOffset += _dirMod * RTP_TIMESTAMP_CYCLE_SIZE
               / (_sampleRate / 1000);

         Log.d(LOG_TAG, "checkRtpTimestampCycle()::RTP timestamp cycle, from "
               + _lastRtpTimestamp + " to " + newRTPTimestamp);
      }

      // Updated on every call that does not throw, whether or not a wrap occurred.
      _lastRtpTimestamp = newRTPTimestamp;
      _lastRTPDelta = deltaToLast;
   }

   /**
    * Indicates whether the channel has an ID assigned
    * 
    * @return {@code true} if the channel ID is set else {@code false}
    */
   public boolean channelIsSet() {
      return (_channelID != UNKNOWN_CHANNEL_ID);
   }

   /**
    * Returns the channel ID
    * 
    * @return
    */
   public int getChannelID() {
      // Returns -1 until setConfigured is called. channelIsSet checks this without logging.
      if (_channelID == UNKNOWN_CHANNEL_ID) {
         Log.w(LOG_TAG, "WARNING: channel is not yet set");
      }

      return _channelID;
   }

   /**
    * Returns the SDP content URI associated with the channel
    * 
    * @return
    */
   public String getContentUri() {
      return _contentUri;
   }

   /**
    * Returns the type of media the channel contains
    * 
    * @return
    */
   public MediaType getMediaType() {
      return _mediaType;
   }
   
   /**
    * Returns the payload type of the channel.
    * 
    * @return
    */
   public int getPayloadTypeID() {
      return _payloadTypeID;
   }

   /**
    * Converts an RTP timestamp into a real timestamp.
    * 
    * @param rtpTimestamp
    * @return
    */
   public long getRealTimestamp(long rtpTimestamp) {
      // Ticks since the first accepted packet, plus the anchor time, plus the wrap offset.
      // Example: start 90000, anchor 5000, offset 0 and input 180000 give 95000. Before the first
      // update every term except the input is 0.
      return rtpTimestamp - _timestampStartValue + _firstRtpPacketSystemTime
            + _rtpTimestampMiscOffset;
   }

   /**
    * Returns the RTP unit parser object for the channel.
    * 
    * @return
    */
   public AbstractRtpUnitParser getRtpUnitParser() {
      return _rtpUnitParser;
   }

   /**
    * Returns the run time of the stream beginning from offset.
    * 
    * @return
    */
   public long getRunTime() {
      // Difference in raw RTP ticks, not milliseconds.
      return _lastRtpTimestamp - _timestampStartValue;
   }

   /**
    * Returns the sample rate of the media stream.
    * 
    * @return
    */
   public int getSampleRate() {
      return _sampleRate;
   }

   /**
    * Returns the session ID the channel belongs to
    * @return
    */
   public String getSessionID() {
      return _sessionID;
   }

   /**
    * Returns the track ID of the channel
    * 
    * @return
    */
   public String getTrackID() {
      return _trackID;
   }

   /**
    * Indicates whether a channel has a channel ID assigned
    * 
    * @return
    */
   public boolean isConfigured() {
      return channelIsSet();
   }

   /**
    * Assigns a channel ID to the channel.
    * 
    * @param channelNo
    */
   public void setConfigured(int channelNo) {
      _channelID = channelNo;
   }

   /**
    * Sets the playback direction used for timestamp cycle emulation during
    * fast forward/rewind.
    * 
    * @param forward
    */
   public void setDirection(boolean forward) {
      // Affects only wrap detection and the sign of future wrap offsets. The offset already
      // accumulated is kept.
      _dirMod = (forward ? 1 : -1);
   }

   /**
    * Sets the initial timestamp for timestamp calculation
    * 
    * @param initialTimestamp
    */
   public void setInitialTimestamp(long initialTimestamp) {
      // Takes effect only if called before the first accepted timestamp, because the anchor is
      // fixed after that.
      _initialTimestamp = initialTimestamp;
   }

   /**
    * Sets the payload type ID of the channel.
    * 
    * @param payloadTypeID
    */
   public void setPayloadTypeID(int payloadTypeID) {
      _payloadTypeID = payloadTypeID;
   }

   /**
    * Sets the RTP unit parser which shall be used
    * 
    * @param rtpUnitParser
    */
   public void setRtpUnitParser(AbstractRtpUnitParser rtpUnitParser) {
      _rtpUnitParser = rtpUnitParser;
   }

   /**
    * Sets the sample rate
    * 
    * @param sampleRate
    */
   public void setSampleRate(int sampleRate) {
      _sampleRate = sampleRate;
   }

   /**
    * Sets the session ID
    * 
    * @param sessionID
    */
   public void setSessionID(String sessionID) {
      _sessionID = sessionID;
   }

   /**
    * Sets the track ID
    * @param trackID
    */
   public void setTrackID(String trackID) {
      _trackID = trackID;
   }

   /**
    * Returns a single line string representation of the channel configuration.
    */
   @Override
   public String toString() {
      StringBuilder buffer = new StringBuilder();

      buffer.append("[");

      buffer.append("trackID: ");
      buffer.append(_trackID);
      buffer.append(" ");

      buffer.append("channel: ");
      buffer.append(_channelID);
      buffer.append(" ");

      buffer.append("payloadType: ");
      buffer.append(_payloadTypeID);
      buffer.append(" ");

      buffer.append("parser: ");
      buffer.append(_rtpUnitParser);
      buffer.append(" ");

      buffer.append("sampleRate: ");
      buffer.append(_sampleRate);
      buffer.append("]");

      return buffer.toString();
   }

   /**
    * Updates the internal timestamp variables.
    * 
    * @throws IOException
    */
   public void updateRtpTimestamp(long newRTPTimestamp) throws IOException {

      // Zero and negative timestamps are dropped without touching the history or the anchor.
      if (newRTPTimestamp <= 0)
         return;

      // The history holds at most TIMESTAMP_LIST_MAXSIZE entries. Once an add goes past that, the
      // oldest entry is removed.
      _timestampList.add(newRTPTimestamp);

      // Remove oldest value.
      if (_timestampList.size() >= TIMESTAMP_LIST_MAXSIZE + 1) {
         _timestampList.remove(0);
      }

      // Only the first accepted timestamp anchors the channel. It becomes the start value, mapped
      // to the initial time, or to the current time if none was set.
      if (!_timestampOffsetSet) {
         if (_initialTimestamp < 0) {
            _initialTimestamp = System.currentTimeMillis();
         }
         
         _timeOffset = _initialTimestamp - newRTPTimestamp;
         _timestampStartValue = newRTPTimestamp;
         _firstRtpPacketSystemTime = _initialTimestamp;
         _lastRtpTimestamp = newRTPTimestamp;
         _timestampOffsetSet = true;
         Log.d(LOG_TAG, "Setting time offset. Timestamp: " + newRTPTimestamp + ", current time: " + System.currentTimeMillis() + " , difference is : " + _timeOffset);
      }

      Log.d(LOG_TAG, "RTP timestamp " + newRTPTimestamp
            + " = real timestamp: " + this.getRealTimestamp(newRTPTimestamp));
      Log.d(LOG_TAG,
            "real timestamp in date format: "
                  + new Date(this.getRealTimestamp(newRTPTimestamp)));
      Log.d(LOG_TAG,
            "system time    in date format: "
                  + new Date(System.currentTimeMillis()));

      if (newRTPTimestamp == _lastRtpTimestamp) {
      }
   }
}
