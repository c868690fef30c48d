/*
 * Drives an RTSP session over one interleaved TCP connection and turns incoming RTP packets into
 * queued media frames. Construction runs init and then connect. connect sends DESCRIBE, builds an
 * RtpChannel for each usable SDP media description, sends SETUP for each, may send PLAY, and
 * starts a shared scheduled OPTIONS ping. sendRequest numbers each request with a CSeq and then
 * calls read until the matching response reaches mRtspResponseTracker; any RTP packets met on the
 * way are parsed into mFrames. getNextPacket uses the same synchronized read path from the
 * consumer's thread, and disconnect runs its teardown at most once.
 */
package com.zenvalin.mobile_sdk.media_client.rtsp;

import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.StreamController;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.mjpeg.MjpegVideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.Headers;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtcpChannel;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtpChannel;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.RtpUnitParserType;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711ALawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.G711MuLawRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.audio.Mpeg4GenericRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.AbstractRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.RtspResponse;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.rtsp.RtspResponseTracker;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.FmtpData;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpData;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpMediaDescription;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.sdp.SdpParameter;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.h264.H264RtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.rtsp.core.video.mjpeg.MjpegRtpUnitParser;
import com.zenvalin.mobile_sdk.media_client.util.Brand;
import com.zenvalin.mobile_sdk.media_client.util.DroppingQueue;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.Condition;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.RepeatController;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.Repeatable;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RTSP streams controller, used to parse/process stream packets.
 */
public abstract class AbstractRtspController implements StreamController {

    private static final String TAG = "AbstractRtspController";

    /**
     * Only this status passes checkOk; every other RTSP status code is turned into an error.
     */
    private static final int HTTP_CODE_OK = 200;
    /**
     * Compared with the two high bits of the first RTP header byte in readPacket.
     */
    private static final int RTP_VERSION = 2;

    /**
     * A media line with this payload type and no a=rtpmap still gets MjpegRtpUnitParser, with a
     * 90000 Hz clock.
     */
    private static final int PAYLOAD_TYPE_MJPEG = 26;
    private static final int PAYLOAD_TYPE_H264 = 96;

    // RTSP commands
    private static final String RTSP_REQUEST_OPTIONS = "OPTIONS";
    private static final String RTSP_REQUEST_DESCRIBE = "DESCRIBE";
    private static final String RTSP_REQUEST_PAUSE = "PAUSE";
    private static final String RTSP_REQUEST_PLAY = "PLAY";
    private static final String RTSP_REQUEST_SETUP = "SETUP";
    private static final String RTSP_REQUEST_TEARDOWN = "TEARDOWN";

    /**
     * Opened by convertIntervalUtcToLocal after the first accepted RTP packet; getInterval
     * subscribers block on it until then.
     */
    private final ConditionVariable _isIntervalReady = new ConditionVariable();
    /**
     * Millisecond timestamps from the SDP a=x-interval attribute, later moved onto the channel
     * clock by convertIntervalUtcToLocal.
     */
    private long _intervalStartTimestamp = 0;
    private long _intervalEndTimestamp = 0;

    /**
     * Channels built from the DESCRIBE answer before SETUP; connect sorts them and moves the ones
     * it sets up into _rtpChannels.
     */
    public List<RtpChannel> mRtpChannelsPreSetup;
    /**
     * Channels that completed SETUP, ordered video, then audio, then the rest; in single-session
     * mode the first entry's session is used by every request.
     */
    public List<RtpChannel> _rtpChannels;
    /**
     * Gets one entry for each SETUP answer whose RTCP interleaved ID is above zero; readPacket
     * routes odd channel IDs here and isSessionTerminated polls them.
     */
    public List<RtcpChannel> _rtcpChannels;
    private AbstractRtspClientConnection _rtspConnection;
    private Brand mCameraBrand;
    /**
     * When false, only one RTSP session is used: later channels reuse the first session ID, audio
     * is not set up, and PLAY, PAUSE, OPTIONS and TEARDOWN go only to the first channel.
     */
    private boolean _isMultiSessionSupported = true;

    /**
     * Reason texts passed to the error built by checkOk; codes missing here give a null reason.
     */
    private static final SparseArray<String> RTSP_ERROR_CODES = new SparseArray<>();
    /**
     * Last CSeq handed out, guarded by mCSeqLock because the ping thread and the caller's thread
     * both send requests.
     */
    private int _cSeq = 0;
    private final Object mCSeqLock = new Object();

    private RtspResponseTracker mRtspResponseTracker;
    private boolean mForceAudio = false;
    private boolean mMetaStream;
    private int _height;
    private int _width;
    private boolean mVideoParserFound = false;
    private boolean mAudioParserFound = false;
    private boolean mAudioFoundInSDP = false;
    /**
     * Last RTP sequence number seen per interleaved channel ID, used only to log gaps.
     */
    private HashMap<Integer, Integer> mLastRtpSequenceNumMap;
    /**
     * CSeq of the last response taken from the tracker; parseResponse warns when an incoming CSeq
     * is not this value plus one.
     */
    private int mLastCSeqReceived = 0;
    private AudioFormatInfo _audioFormatInfo;
    private VideoFormatInfo mVideoFormatInfo;
    private String _streamConfig;
    /**
     * Frames parsed by readPacket wait here until getNextPacket removes them from the front.
     */
    private DroppingQueue<Frame> mFrames;
    private ScheduledFuture<?> mTask;
    /**
     * Session timeout in seconds, 60 unless a SETUP answer carries timeout=; the ping task runs at
     * half this period.
     */
    private int mTimeout;
    private RepeatController<IOException> mRepeatController;
    private Condition mEmptyFrames;
    private AtomicBoolean _isDisconnecting = new AtomicBoolean();
    /**
     * Set by the ping task when reopening the POST connection fails; getNextPacket checks it on
     * each pass and fails the reader with its message.
     */
    private volatile Throwable mLatestException;
    /**
     * Milliseconds getNextPacket waits in total for a frame before failing; 30 s unless
     * setReadFrameTimeout changes it.
     */
    private long mReadFrameTimeout = 30 * 1000;
    private String mCameraId;
    private volatile long mLastKeyFrameRequest;
    private volatile Object mLastKeyFrameRequestMonitor;
    private boolean mSetupCompleted = false;
    private String mContentBase;
    /**
     * Start and end of the SDP a=range in milliseconds, with -1 as the end when none is given; set
     * during DESCRIBE handling.
     */
    public long[] mRange;
    /**
     * Value of the SDP a=timestamp attribute; stays at 0 when the attribute is missing or
     * unreadable.
     */
    public long mTimestamp;

    /**
     * A single thread, shared by every controller in the process, runs all ping tasks, so one slow
     * ping delays the others.
     */
    private final static ScheduledThreadPoolExecutor mScheduledExecutor = new ScheduledThreadPoolExecutor(1);

    static {
        RTSP_ERROR_CODES.put(400, "Bad Request");
        RTSP_ERROR_CODES.put(401, "Unauthorized");
        RTSP_ERROR_CODES.put(404, "Not Found");
        RTSP_ERROR_CODES.put(410, "Gone");
        RTSP_ERROR_CODES.put(454, "Session Not Found");
        RTSP_ERROR_CODES.put(455, "Method Not Valid in This State");
        RTSP_ERROR_CODES.put(456, "Header Field Not Valid for Resource");
        RTSP_ERROR_CODES.put(457, "Invalid Range");
        RTSP_ERROR_CODES.put(461, "Unsupported Transport");
        RTSP_ERROR_CODES.put(500, "Error");
        RTSP_ERROR_CODES.put(501, "Method not implemented");
        RTSP_ERROR_CODES.put(701, "End of stream");
    }

    /**
     * Tells which kind of data read() just consumed: an interleaved RTP/RTCP packet or an RTSP
     * text response.
     */
    public enum PacketType {
        RTP, RTSP
    }

    /**
     * Creates a new RTSP controller to process stream control
     *
     * @param rtspConnection the established RTSP connection
     * @throws IOException       if there is a communication error
     * @throws MobileSdkError if there's an issue condition in the communication protocol
     */
    public AbstractRtspController(AbstractRtspClientConnection rtspConnection)
            throws IOException, MobileSdkError {
        // Uses zero size, no metadata, no forced audio, single-session mode, no brand and an empty
        // camera ID; connect runs with these settings too.
        this(rtspConnection, 0, 0, false, false, false, null, "");
    }

    /**
     * Creates a new RTSP controller to process stream control
     *
     * @param rtspConnection the established RTSP connection
     * @param brand          the camera brand
     * @param cameraId       the ID of the camera
     * @param width          the width of the desired video stream
     * @param meta           flag indicating whether the stream contains metadata
     * @param forceAudio     flag indicating whether the controller should throw exception if no audio format is
     *                       discovered
     * @param multiSession   flag indicating whether the connection will have multiple sessions and if each session
     *                       will be kept in separate TCP socket
     * @throws IOException       if there is a communication error
     * @throws MobileSdkError if there's an issue condition in the communication protocol
     */
    public AbstractRtspController(AbstractRtspClientConnection rtspConnection, int width, int height,
                                  boolean meta, boolean forceAudio, boolean multiSession, Brand brand,
                                  String cameraId)
            throws MobileSdkError, IOException {
        // init must run first because connect relies on the lists, tracker and queue it creates; a
        // failing connect disconnects and rethrows, so the constructor throws rather than
        // returning a half-connected controller.
        init(rtspConnection, width, height, meta, forceAudio, multiSession, brand, cameraId);
        connect();
    }

    /**
     * A parser may return null for a packet that completes no frame; nothing is added then.
     */
    private void addFrames(final List<Frame> frames) {
        if (frames != null) {
            mFrames.addAll(frames);
        }
    }

    /**
     * Shortens long header lines for logging only: a 500-character line becomes its first 300
     * characters followed by "... <clipped>", and a line of exactly 300 characters also gets the
     * marker.
     */
    private String clipLineIfNeeded(final String line) {
        String clippedLine = line;
        if (clippedLine.length() >= 300) {
            clippedLine = line.substring(0, 300) + "... <clipped>";
        }

        return clippedLine;
    }

    /**
     * Hook run after a channel's SETUP answer is parsed and before the channel joins _rtpChannels,
     * so subclasses see its session and interleaved ID already set; the base version does nothing.
     */
    public void configureRtpChannel(RtpChannel rtpChannel) {
        // To be implemented by subclasses
    }

    /**
     * Steps in order: open the connections, DESCRIBE and parse the SDP, SETUP each channel, check
     * forced audio, optionally PLAY, then start the ping task. Any MobileSdkError, IOException or
     * TimeoutException disconnects before it leaves, and a timeout is rethrown wrapped in an
     * IOException.
     */
    private void connect()
            throws MobileSdkError, IOException {
        try {
            // The connections must be open before the first request is posted.
            _rtspConnection.openConnections();
            long startTime = System.currentTimeMillis();
            Log.d(TAG, "connect()::About to send DESCRIBE");
            // DESCRIBE is sent with no channel, so getRtspUrl builds its URL only from the
            // connection's path and query.
            RtspResponse response = sendRequest(RTSP_REQUEST_DESCRIBE, false);
            long timeTaken = System.currentTimeMillis() - startTime;
            Log.d(TAG, String.format(Locale.getDefault(), "connect()::DESCRIBE response (%d ms)=%s", timeTaken,
                                     response.toString()));
            checkOk(response);
            parseDescribeResponse(response);

            // Video goes first, so in single-session mode the session created by the video SETUP
            // is the one later channels reuse.
            mRtpChannelsPreSetup = sortRtpChannels(mRtpChannelsPreSetup);

            for (int i = 0; i < mRtpChannelsPreSetup.size(); i++) {
                RtpChannel rtpChannel = mRtpChannelsPreSetup.get(i);
                // The pair is checked against channels already set up, so successive SETUPs ask
                // for 0-1, then 2-3, and so on.
                int[] channelPair = findEmptyChannelIDPair();
                // In single-session mode every SETUP after the first carries the first channel's
                // session ID and joins that session.
                if (!_isMultiSessionSupported && _rtpChannels.size() > 0) {
                    rtpChannel.setSessionID(_rtpChannels.get(0).getSessionID());
                }

                // Audio channels are skipped before any SETUP is sent, so in single-session mode
                // no audio is received.
                if (!_isMultiSessionSupported && rtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO) {
                    Log.v(TAG, "potential audio is disabled for this connection");
                    continue;
                }

                startTime = System.currentTimeMillis();

                Log.d(TAG, "connect()::About to send SETUP");
                // The request only proposes IDs; parseSetupResponse takes the IDs from the
                // server's Transport reply.
                response = sendRequest(RTSP_REQUEST_SETUP, "Transport: RTP/AVP/TCP;unicast;interleaved="
                                               + channelPair[0] + "-" + channelPair[1],
                                              null, rtpChannel, false);
                timeTaken = System.currentTimeMillis() - startTime;
                Log.d(TAG, String.format(Locale.getDefault(), "connect()::SETUP response (%d ms)=%s", timeTaken,
                                         response.toString()));
                checkOk(response);
                // Sets the session and interleaved ID on the channel and may register an RTCP
                // channel; this has to happen before the channel is added so
                // findEmptyChannelIDPair sees the pair as taken.
                parseSetupResponse(rtpChannel, response);

                configureRtpChannel(rtpChannel);

                _rtpChannels.add(rtpChannel);
            }
            mSetupCompleted = true;
            // These checks run only after every SETUP, and a failure here still goes through the
            // catch below, which disconnects.
            if (mForceAudio && !mAudioFoundInSDP) {
                throw MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.NO_AUDIO_AVAILABLE.getDescription());
            }

            if (mForceAudio && !mAudioParserFound) {
                throw MobileSdkErrorFactory
                        .getErrorByCode(2, CameraStreamError.NO_SUPPORTED_AUDIO_FORMAT.getDescription());
            }

            // Subclasses choose whether PLAY is sent here or left to the caller.
            if (startPlayingAfterInit()) {
                play();
            }
            // The ping task is created last so its period uses any timeout reported in the SETUP
            // answers; it is not started if a disconnect has already begun.
            if (!_isDisconnecting.get()) {
                createTimerTask();
            }
        } catch (MobileSdkError ex) {
            Log.e(TAG, "connection error", ex);
            disconnect();
            throw ex;
        } catch (IOException ex) {
            Log.e(TAG, "connection error", ex);
            disconnect();
            throw ex;
        } catch (TimeoutException ex) {
            // A request that got no response in time reaches callers as an IOException, after the
            // session is torn down.
            Log.w(TAG, "Connection timeout: " + ex.getMessage());
            disconnect();
            throw new IOException(ex);
        }
    }

    /**
     * Keeps the interval's length and moves both ends onto the channel's real-time clock: for an
     * SDP interval 60000 ms long, the start becomes getRealTimestamp(0) and the end
     * getRealTimestamp(60000). Opening the condition releases any blocked getInterval subscriber.
     */
    private void convertIntervalUtcToLocal(final RtpChannel rtpChannel) {
        long intervalLength = _intervalEndTimestamp - _intervalStartTimestamp;
        _intervalStartTimestamp = rtpChannel.getRealTimestamp(0);
        _intervalEndTimestamp = rtpChannel.getRealTimestamp(intervalLength);
        _isIntervalReady.open();
    }

    /**
     * Parsers are built by reflection, so each parser class needs a public constructor taking
     * sample rate, bit rate and FMTP data in that order; without one an exception is thrown, which
     * getRtpUnitParser logs and turns into a null parser.
     */
    private AbstractRtpUnitParser createParser(
            Class<? extends AbstractRtpUnitParser> parserClass, int sampleRate,
            int bitRate, FmtpData fmtp)
            throws Exception {
        Log.d(TAG, "createParser()::Sample rate=" + sampleRate + "::Bit rate=" + bitRate + "::FMTP=" + fmtp);
        return parserClass.getConstructor(int.class, int.class, FmtpData.class)
                          .newInstance(sampleRate, bitRate, fmtp);
    }

    private String createTrackIdParam(RtpChannel rtpChannel) {
        return rtpChannel.getTrackID();
    }

    private void createTimerTask() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The shared executor thread is renamed on every run, so it carries the name of
                // the camera whose ping ran last.
                Thread.currentThread().setName("PingTimer camera " + mCameraId);
                // Once a disconnect has started, the task cancels itself instead of sending more
                // requests.
                if (_isDisconnecting.get()) {
                    mTask.cancel(false);
                    mScheduledExecutor.remove(this);
                    return;
                }

                try {
                    ping();
                } catch (Exception ex) {
                    if (!_isDisconnecting.get()) {
                        Log.d(TAG, "camera brand for ping error is: " + mCameraBrand + " camera id  = " + mCameraId);
                        Log.e(TAG, "error while pinging", ex);
                        try {
                            // Setting the expected CSeq to the latest one handed out stops
                            // parseResponse from warning about the gap left by the failed ping.
                            mLastCSeqReceived = _cSeq;
                            _rtspConnection.reopenPostConnection();
                        } catch (Exception e) {
                            Log.e(TAG, "Could not reopen POST connection", e);
                            // The ping failure, not the reopen failure, is stored, so the reading
                            // thread reports the failure that stopped the stream.
                            mLatestException = ex;
                            disconnect();
                        }
                    }
                }
            }
        };

        // First ping after 15 s, then a fixed delay of half the session timeout: every 30 s with
        // the default of 60, every 10 s if the server sent timeout=20.
        mTask = mScheduledExecutor.scheduleWithFixedDelay(task, 15, mTimeout / 2, TimeUnit.SECONDS);
    }

    /**
     * Finds an empty slot to store RTP channel data
     *
     * @return the slot ID pair
     */
    private int[] findEmptyChannelIDPair() {
        // Interleaved IDs come in even/odd pairs starting at 0-1; the pair moves up by two until
        // neither number is the ID of an already configured RTP channel, so with channels 0 and 2
        // set up it returns 4-5.
        int[] free = new int[]{0, 1};
        while (!isUniqueChannel(free[0]) || !isUniqueChannel(free[1])) {
            free[0] += 2;
            free[1] += 2;
        }
        Log.d(TAG, "found empty channels: " + free[0] + " " + free[1]);
        return free;
    }

    /**
     * Adds a trailing slash so a track ID can be appended directly; null or empty input is
     * returned unchanged.
     */
    private String formatContentBaseUrl(String contentBaseUrl) {
        if (!TextUtils.isEmpty(contentBaseUrl) && !contentBaseUrl.endsWith("/")) {
            contentBaseUrl = contentBaseUrl + "/";
        }
        return contentBaseUrl;
    }

    /**
     * Picks the base URI in this order: the Content-Base header; then a session-level a=control
     * that is "*" (giving the connection URL) or an absolute rtsp or http URL; then an absolute
     * media-level a=control. A session-level control that is neither throws, and when nothing
     * matches, the empty or null Content-Base value is returned.
     */
    private String getContentUri(String defaultContentUri,
                                 SdpParameter rootControlAttribute,
                                 SdpParameter mediaAttribute) throws IOException {
        String contentUri;
        if (!TextUtils.isEmpty(defaultContentUri)) {
            contentUri = defaultContentUri;
        } else if (rootControlAttribute != null) {
            if (rootControlAttribute.getLine().contains("*")) {
                contentUri = _rtspConnection.getUrl().toString();
            } else if (rootControlAttribute.getLineLowCase().contains("rtsp:/")
                    || rootControlAttribute.getLineLowCase().contains("http:/")) {
                contentUri = parseBaseUri(rootControlAttribute);
            } else {
                throw new IOException("Undefined content base URL");
            }
        } else if (mediaAttribute != null &&
                (mediaAttribute.getLineLowCase().contains("rtsp:/")
                        || mediaAttribute.getLineLowCase().contains("http:/"))) {
            contentUri = parseBaseUri(mediaAttribute);
        } else {
            contentUri = defaultContentUri;
        }

        return contentUri;
    }

    /**
     * Retrieves the RTCP channel for an RTP channel
     *
     * @param channelID the RTP channel ID
     * @return the RTCP channel
     */
    private RtcpChannel getRtcpChannel(int channelID) {
        // Linear search by interleaved ID; null means this odd channel has no registered RTCP
        // channel, and readPacket then reads its data as RTP.
        for (RtcpChannel chan : _rtcpChannels) {
            if (chan.getChannelID() == channelID) {
                return chan;
            }
        }
        return null;
    }

    /**
     * Retrieves the configured RTP channel with the given channel ID
     *
     * @return the RTP channel
     */
    private RtpChannel getRtpChannelById(byte channelId) {

        // Only configured channels match; a null result makes readPacket skip the packet's
        // payload.
        for (RtpChannel chan : _rtpChannels) {
            if (chan.channelIsSet() && chan.getChannelID() == channelId) {
                return chan;
            }
        }
        return null;
    }

    /**
     * Retrieves the parser used for parsing the RTP packages
     *
     * @param desc the SDP media description
     * @return an "AbstractRtpUnitParser" object
     * @throws IOException if there is any issue with parser retrieval
     */
    private AbstractRtpUnitParser getRtpUnitParser(
            SdpMediaDescription desc)
            throws IOException {
        AbstractRtpUnitParser rtpParser = null;
        // The payload type is the last token of the media line, so "m=video 0 RTP/AVP 96" gives
        // 96.
        int payloadType = Integer.parseInt(desc.getLine().substring(desc.getLine().trim()
                                                                        .lastIndexOf(" ")).trim());
        Class<? extends AbstractRtpUnitParser> parserClass = null;

        SdpParameter rtpMap = desc.getFirstParameterThatStartsWith("a=rtpmap");
        if (rtpMap != null) {
            // Splitting on space, colon and slash turns "a=rtpmap:96 H264/90000" into a=rtpmap,
            // 96, H264 and 90000, so index 1 is the payload type and index 2 the encoding name.
            String[] payloadInfo = rtpMap.getLine().split("[ :/]");
            // An rtpmap for a payload type other than the media line's fails the whole DESCRIBE
            // handling.
            if (Integer.parseInt(payloadInfo[1]) == payloadType) {
                String payloadName = payloadInfo[2];
                Log.d(TAG, "getRtpUnitParser()::Payload name=" + payloadName);
                parserClass = getRtpUnitParserClass(payloadName);
                Log.d(TAG, "getRtpUnitParser()::Parser found=" + parserClass);
            } else {
                throw new IOException("Dynamic RTP payload type not defined: \n" + desc);
            }
        } else if (payloadType == PAYLOAD_TYPE_MJPEG) {
            parserClass = MjpegRtpUnitParser.class;
        }

        // Interval and stream config are read for every media description, even when no parser is
        // found, so a later description that carries them overwrites values from an earlier one.
        parseInterval(desc);
        parseStreamConfig(desc);
        if (parserClass != null) {
            int sampleRate = parseSampleRate(desc);
            // sampleRate is negative here only when the JPEG type arrived without an rtpmap.
            if (sampleRate < 0 && payloadType == PAYLOAD_TYPE_MJPEG) {
                sampleRate = 90000;
            }
            int bitRate = parseBitRate(desc);
            SdpParameter attr = desc.getFirstParameterThatStartsWith("a=fmtp");
            FmtpData fmtp = (null != attr) ? new FmtpData(attr.getLine()) : null;
            try {
                rtpParser = createParser(parserClass, sampleRate, bitRate, fmtp);

                // The audio format is recorded when the parser is created, so the last audio
                // description with one of these parsers sets it, even if parseSdp later skips that
                // channel.
                if (rtpParser instanceof Mpeg4GenericRtpUnitParser) {
                    AudioFormatInfo fi = ((Mpeg4GenericRtpUnitParser)rtpParser).getAudioFormatInfo();
                    _audioFormatInfo = fi;
                } else if (rtpParser instanceof G711ALawRtpUnitParser) {
                    AudioFormatInfo fi = ((G711ALawRtpUnitParser)rtpParser).getAudioFormatInfo();
                    _audioFormatInfo = fi;
                } else if (rtpParser instanceof G711MuLawRtpUnitParser) {
                    AudioFormatInfo fi = ((G711MuLawRtpUnitParser)rtpParser).getAudioFormatInfo();
                    _audioFormatInfo = fi;
                }

            } catch (Exception e) {
                Log.e(TAG, "Failed to instantiate " + parserClass, e);
                rtpParser = null;
            }
        }

        return rtpParser;
    }

    /**
     * The parser class depends on both the encoding name and the camera brand.
     */
    private Class<? extends AbstractRtpUnitParser> getRtpUnitParserClass(String payloadName) {
        String log = String.format("payload name: %s camera brand: %s", payloadName, mCameraBrand);
        Log.d(TAG, log);
        return RtpUnitParserType.getRtpUnitParserClass(payloadName, mCameraBrand);
    }

    private String getRtspUrl(RtpChannel rtpChannel, URI connectionUrl) {
        String ret = "";

        if (null != rtpChannel) {
            ret = rtpChannel.getContentUri();
            Log.d(TAG, "getRtspUrl()::Original=" + ret);

            // An empty content URI gets no slash, so the track ID alone becomes the URL.
            if (ret.length() > 0 && !ret.endsWith("/")) {
                ret += "/";
                Log.d(TAG, "getRtspUrl()::Added slash=" + ret);
            }

            if (!rtpChannel.getTrackID().equals("unknownTrack=-1")) {
                ret += createTrackIdParam(rtpChannel);
                Log.d(TAG, "getRtspUrl()::Added track ID=" + ret);
            }

            if (null != connectionUrl && connectionUrl.getQuery() != null) {
                ret = ret + "?" + connectionUrl.getQuery();
                Log.d(TAG, "getRtspUrl()::Added query" + ret);
            }
        } else if (null != connectionUrl) {
            if (null != connectionUrl.getPath()) {
                ret += connectionUrl.getPath();
            }
            if (null != connectionUrl.getQuery()) {
                ret += "?" + connectionUrl.getQuery();
            }
        }

        return ret;
    }

    /**
     * Signals a mismatch between the received and the stored payload types
     */
    private void handleUnknownPayloadError(int receivedPayload, int storedPayload)
            throws IOException {
        // Always throws; readPacket has already skipped the payload, so the next read starts at
        // the next packet.
        throw new IOException("payload types do not match. Stored payload type: " + storedPayload
                                      + " Payload type in RTP: " + receivedPayload);

    }

    /**
     * Only sets up fields and collections; no I/O happens until connect.
     */
    private void init(AbstractRtspClientConnection rtspConnection, int width, int height,
                      boolean metaStream, boolean forceAudio,
                      boolean multiSession, Brand cameraBrand, String cameraId) {

        Log.d(TAG, "init");

        mLastKeyFrameRequestMonitor = new Object();

        Log.v(TAG, String
                .format("initializing, metadata: %b, forceAudio: %b.", metaStream, forceAudio));

        mRtpChannelsPreSetup = new ArrayList<>();
        _rtpChannels = new ArrayList<>();
        _rtcpChannels = new ArrayList<>();
        mRtspResponseTracker = new RtspResponseTracker();
        _rtspConnection = rtspConnection;

        mLastRtpSequenceNumMap = new HashMap<>();

        _width = width;
        _height = height;
        mCameraId = cameraId;
        mMetaStream = metaStream;
        mForceAudio = forceAudio;
        mTimeout = 60;
        // The frame queue is created with a size of 300.
        mFrames = new DroppingQueue<>(300);
        _isMultiSessionSupported = multiSession;
        mCameraBrand = cameraBrand;

        mLatestException = null;
        mRepeatController = new RepeatController<>();
        // True while no frame is queued and no RTCP channel has reported the session terminated;
        // getNextPacket gives it to mRepeatController as the condition for reading more packets.
        mEmptyFrames = new Condition() {
            @Override
            public boolean evaluate() {
                return mFrames.isEmpty() && !isSessionTerminated();
            }
        };
    }

    // INTERNALS

    /**
     * Informs whether the provided channel is unique compared to the already registered ones
     *
     * @param channelPair the channel ID
     * @return flag indicating whether the channel is unique
     */
    private boolean isUniqueChannel(int channelPair) {
        // Compares only RTP channel IDs, not the RTCP IDs registered in _rtcpChannels.
        boolean ret = true;
        for (RtpChannel chan : _rtpChannels) {
            if (chan.channelIsSet() && chan.getChannelID() == channelPair) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Checks whether a RTSP response is OK
     *
     * @param response the RTSP response
     * @throws MobileSdkError if the response is not OK
     */
    public void checkOk(RtspResponse response) throws MobileSdkError {
        // Any code other than 200 is turned into an error, with the reason text taken from
        // RTSP_ERROR_CODES.
        int code = response.getCode();
        Log.d(TAG, "checkOk()::Response code=" + code);
        if (code != HTTP_CODE_OK) {
            throw NetworkUtils.getMobileSdkErrorByHttpCode(code, RTSP_ERROR_CODES.get(code));
        }
    }

    @Override
    public void disconnect() {
        // compareAndSet lets only the first caller run the teardown; later calls, from the ping
        // task or a failing connect, return at once.
        if (_isDisconnecting.compareAndSet(false, true)) {
            try {
                // The tracker is closed before any TEARDOWN is posted.
                mRtspResponseTracker.close();
            } catch (Exception e) {
                Log.e(TAG, "disconnect()::Unable to close the RTSP response tracker", e);
            }

            // cancel(false) lets a ping that is already running finish; the task also checks
            // _isDisconnecting itself.
            if (null != mTask && !mTask.isCancelled() && !mTask.cancel(false)) {
                Log.e(TAG, "disconnect()::Failed to cancel the ping task");
            }

            try {
                // sendRequest waits for no response to TEARDOWN, so the loop only posts; any
                // failure, including the empty-list error below, is logged and the connections are
                // still closed.
                if (_isMultiSessionSupported) {
                    for (RtpChannel rtpChannel : _rtpChannels) {
                        Log.d(TAG, "disconnect()::About to send TEARDOWN for channel=" + rtpChannel.toString());
                        sendRequest(RTSP_REQUEST_TEARDOWN, null, null, rtpChannel, false);
                    }
                } else {
                    if (_rtpChannels.isEmpty()) {
                        Log.e(TAG, "disconnect()::No RTP channels available");
                        throw MobileSdkErrorFactory.getErrorByCode(1, "No RTP channels available");
                    }
                    Log.d(TAG, "disconnect()::About to send TEARDOWN for channel=" + _rtpChannels.get(0).toString());
                    sendRequest(RTSP_REQUEST_TEARDOWN, null, null, _rtpChannels.get(0), false);
                }
            } catch (Exception ex) {
                Log.e(TAG, "error while tearing down connection", ex);
            }

            // Runs even when the teardown requests failed.
            _rtspConnection.closeConnections();
        }
    }

    @Override
    public AudioFormatInfo getAudioFormatInfo() {
        return _audioFormatInfo;
    }

    @Override
    public Observable<StreamInterval> getInterval() {
        // Each subscriber blocks its subscribing thread until the interval is ready, then receives
        // one StreamInterval with the moved start and end and completes; if no RTP packet is ever
        // accepted, the subscription never emits.
        return Observable.create(new ObservableOnSubscribe<StreamInterval>() {
            @Override
            public void subscribe(ObservableEmitter<StreamInterval> observableEmitter) throws Exception {
                //will return when the _isIntervalReady condition variable is open
                _isIntervalReady.block();
                observableEmitter.onNext(new StreamInterval(_intervalStartTimestamp, _intervalEndTimestamp));
                observableEmitter.onComplete();
            }
        });
    }

    /**
     * returns the MAX range from the SDP response as reported by the camera
     * @return the MAX range, or -1 if the SDP response reported none
     */
    @Override
    public long getMaxRange() {
        // Index 1 of the SDP range: -1 when the SDP gave no end or no range.
        return getSessionRange()[1];
    }

    @Override
    public Frame getNextFrame() throws MobileSdkError {
        Frame frame;
        // IOExceptions from the reading path become the generic unavailable error; MobileSdkError
        // passes through unchanged.
        try {
            frame = getNextPacket();
        } catch (IOException e) {
            Log.e(TAG, "Unable to retrieve a new next frame: ", e);
            throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.UNAVAILABLE
                    .getDescription());
        }
        return frame;
    }

    /**
     * Retrieves the next packet(s) in the stream
     *
     * @throws IOException if there is an issue with connection
     */
    public Frame getNextPacket() throws IOException, MobileSdkError {
        final long start = System.currentTimeMillis();
        try {
            // The anonymous Repeatable throws MobileSdkError; the double cast through the raw type
            // lets it pass as Repeatable<IOException> because generic types are erased at run
            // time, and the catch (Throwable) below handles whatever it throws.
            mRepeatController.execute((Repeatable<IOException>) (Repeatable) new Repeatable<MobileSdkError>() {
                @Override
                public void run() throws MobileSdkError {
                    // Each pass checks, in order, for a failure recorded by the ping thread, the
                    // overall timeout measured from this call's start, and a disconnect.
                    if (mLatestException != null) {
                        Log.w(TAG, "Got exception from other thread: " + mLatestException.getMessage());
                        throw MobileSdkErrorFactory.getErrorByCode(1, "Got exception from " +
                                "other thread: " + mLatestException.getMessage());
                    }

                    if (System.currentTimeMillis() - start > mReadFrameTimeout) {
                        Log.e(TAG, "No frame available after " + mReadFrameTimeout + " ms");
                        throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.FRAME_TIMEOUT
                                .getDescription() + mReadFrameTimeout + " ms");
                    }

                    if (_isDisconnecting.get()) {
                        Log.e(TAG, "Trying to read after disconnect was called");
                        throw MobileSdkErrorFactory.getErrorByCode(6,
                                                           "Trying to read after disconnect was called");
                    }

                    try {
                        long start = System.currentTimeMillis();
                        // One read consumes one packet or one RTSP response; a response for
                        // another thread's request is stored in the tracker for that thread.
                        read();
                        long end = System.currentTimeMillis();

                        Log.d(TAG, "Read took " + (end - start) + " ms");
                    } catch (IOException e) {
                        throw MobileSdkErrorFactory.getErrorByCode(1, e.getMessage());
                    }
                }
            }, mEmptyFrames);
        } catch (Throwable t) {
            if (t instanceof SocketTimeoutException) {
                throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.FRAME_TIMEOUT
                        .getDescription());
            } else if (t instanceof MobileSdkError) {
                throw (MobileSdkError) t;
            } else {
                Log.e(TAG, "Unknown exception thrown", t);
                throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.UNAVAILABLE
                        .getDescription());
            }
        }

        // Null is returned when reading stopped with nothing queued, which the loop condition
        // allows only once an RTCP channel reports the session terminated.
        return mFrames.size() > 0 ? mFrames.remove(0) : null;
    }

    public long[] getSessionRange() {
        return mRange;
    }

    public long getSessionTimestamp() {
        return mTimestamp;
    }

    @Override
    public String getStreamConfig() {
        return _streamConfig;
    }

    /**
     * True as soon as any RTCP channel reports termination.
     */
    public boolean isSessionTerminated() {
        for (RtcpChannel rtcpChannel : _rtcpChannels) {
            if (rtcpChannel.isSessionTerminated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns "npt=0-30.5" into {0, 30500} in milliseconds; an open end such as "npt=0-" keeps -1,
     * and a unit other than npt leaves {0, -1}.
     */
    public long[] parseRange(String rangeVal) {
        long[] ret = new long[]{0, -1};
        String[] composite = rangeVal.split("=");
        String[] values = composite[1].split("-");
        if (composite[0].contains("npt")) {
            ret[0] = parseNPT(values[0]);
            if (values.length > 1) {
                ret[1] = parseNPT(values[1]);
            }
        }
        return ret;
    }

    @Override
    public void pause() throws IOException, MobileSdkError, TimeoutException {
        // Audio and video branches send the same PAUSE; any non-200 answer throws, and the
        // channels after it are not paused.
        if (_isMultiSessionSupported) {
            for (RtpChannel rtpChannel : _rtpChannels) {
                if (rtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO) {
                    Log.d(TAG, "pause()::About to send PAUSE for audio channel=" + rtpChannel.toString());
                    RtspResponse response = sendRequest(RTSP_REQUEST_PAUSE, null, null, rtpChannel, false);
                    checkOk(response);
                } else {
                    Log.d(TAG, "pause()::About to send PAUSE for video channel=" + rtpChannel.toString());
                    RtspResponse response = sendRequest(RTSP_REQUEST_PAUSE, null, null, rtpChannel, false);
                    checkOk(response);
                }
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                Log.e(TAG, "pause()::No RTP channels available");
                throw MobileSdkErrorFactory.getErrorByCode(1, "No RTP channels available");
            }
            Log.d(TAG, "pause()::About to send PAUSE for channel=" + _rtpChannels.get(0).toString());
            // In single-session mode the PAUSE carries a Range header starting at 0.
            RtspResponse response = sendRequest(RTSP_REQUEST_PAUSE, "Range: npt=" + "0.000" + "-", null,
                                                _rtpChannels.get(0), false);
            checkOk(response);
        }
    }

    /**
     * Pings the RTSP server
     *
     * @throws IOException           if there's a communication error
     * @throws TimeoutException      if watching the specified stream is no longer allowed
     * @throws MobileSdkError if the received RTSP code is not 200
     */
    public void ping() throws IOException, TimeoutException, MobileSdkError {
        // The response status is not checked, so only a failure to get a response counts as a
        // failed ping.
        if (_isMultiSessionSupported) {
            for (RtpChannel rtpChannel : _rtpChannels) {
                Log.d(TAG, "ping()::About to send OPTIONS for channel=" + rtpChannel.toString());
                sendRequest(RTSP_REQUEST_OPTIONS, null, null, rtpChannel, true);
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                Log.e(TAG, "ping()::No RTP channels available");
                throw MobileSdkErrorFactory.getErrorByCode(1, "No RTP channels available");
            }
            Log.d(TAG, "ping()::About to send OPTIONS for channel=" + _rtpChannels.get(0).toString());
            sendRequest(RTSP_REQUEST_OPTIONS, null, null, _rtpChannels.get(0), true);
        }
    }

    @Override
    public void play() throws IOException, MobileSdkError, TimeoutException {
        // Every PLAY asks to start at normal play time 0.
        if (_isMultiSessionSupported) {
            for (RtpChannel rtpChannel : _rtpChannels) {
                if (rtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO) {
                    Log.d(TAG, "play()::About to send PLAY for audio channel=" + rtpChannel.toString());
                    RtspResponse response = sendRequest(RTSP_REQUEST_PLAY, "Range: npt=0.000-", null,
                                                        rtpChannel, false);
                    checkOk(response);
                } else {
                    Log.d(TAG, "play()::About to send PLAY for video channel=" + rtpChannel.toString());
                    RtspResponse response = sendRequest(RTSP_REQUEST_PLAY, "Range: npt=0.000-", null,
                                                        rtpChannel, false);
                    checkOk(response);
                }
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                Log.e(TAG, "play()::No RTP channels available");
                throw MobileSdkErrorFactory.getErrorByCode(1, "No RTP channels available");
            }
            Log.d(TAG, "play()::About to send PLAY for channel=" + _rtpChannels.get(0).toString());
            RtspResponse response = sendRequest(RTSP_REQUEST_PLAY, "Range: npt=0.000-", null,
                                                _rtpChannels.get(0), false);
            checkOk(response);
        }
    }

    @Override
    public void play(double scale) throws IOException, MobileSdkError, TimeoutException {
        if (_isMultiSessionSupported) {
            for (RtpChannel rtpChannel : _rtpChannels) {
                if (rtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO) {
                    Log.d(TAG, "play()::About to send PLAY for audio channel=" + rtpChannel.toString());
                    // Locale.US keeps a dot as the decimal separator, so a scale of 2 is sent as
                    // "Scale: 2.000" whatever the device locale.
                    RtspResponse response = sendRequest(RTSP_REQUEST_PLAY, String
                            .format(Locale.US, "Scale: %.3f", scale), null, rtpChannel, false);
                    checkOk(response);
                } else {
                    Log.d(TAG, "play()::About to send PLAY for video channel=" + rtpChannel.toString());
                    RtspResponse response = sendRequest(RTSP_REQUEST_PLAY, String
                                                                .format(Locale.US, "Scale: %.3f", scale), null,
                                                        rtpChannel, false);
                    checkOk(response);
                }
            }
        } else {
            if (_rtpChannels.isEmpty()) {
                Log.e(TAG, "play()::No RTP channels available");
                throw MobileSdkErrorFactory.getErrorByCode(1, "No RTP channels available");
            }
            Log.d(TAG, "play()::About to send PLAY for channel=" + _rtpChannels.get(0).toString());
            RtspResponse response = sendRequest(RTSP_REQUEST_PLAY, String
                    .format(Locale.US, "Scale: %.3f", scale), null, _rtpChannels.get(0), false);
            checkOk(response);
        }
    }

    /**
     * Overload without a channel, used for DESCRIBE; the URL then comes from the connection alone.
     */
    public RtspResponse sendRequest(String command, boolean separateThread)
            throws IOException, TimeoutException {
        return sendRequest(command, null, null, null, separateThread);
    }

    /**
     * Sends an RTSP request
     *
     * @param command    the name of the RTSP command
     * @param arguments  the request arguments
     * @param payload    the request payload
     * @param rtpChannel the RTP channel
     * @return the request response
     * @throws IOException           if there's a communication error
     * @throws TimeoutException      if watching the specified stream is no longer allowed
     */
    public RtspResponse sendRequest(String command, String arguments, String payload,
                                    RtpChannel rtpChannel, boolean separateThread)
            throws IOException, TimeoutException {
        Log.d(TAG, String
                .format("sendRequest: %s %s {%s} rtpChannel=%s", command, arguments, payload, rtpChannel));

        // Numbers run from 1 up to 10000000 and then restart at 1; the lock makes increment and
        // read one step across threads.
        int currentSeqNum;
        synchronized (mCSeqLock) {
            if (++_cSeq > 10000000) {
                _cSeq = 1;
            }
            currentSeqNum = _cSeq;
        }

        StringBuilder request = new StringBuilder();

        String urlStr = getRtspUrl(rtpChannel, _rtspConnection.getUrl());
        Log.d(TAG, "sendRequest()::RTSP URL=" + urlStr);

        // When no URL can be built, the request line is left out and only headers are posted.
        if (!TextUtils.isEmpty(urlStr)) {
            request.append(command).append(" ").append(urlStr).append(" ").append("RTSP/1.0\r\n");
        }

        request.append("CSeq: ").append(currentSeqNum).append("\r\n");

        if (null != arguments) {
            request.append(arguments).append("\r\n");
        }
        // The Session header is added once SETUP has given the channel an ID, so DESCRIBE and the
        // first SETUP go without one.
        if (null != rtpChannel && null != rtpChannel.getSessionID()) {
            request.append("Session: ").append(rtpChannel.getSessionID()).append("\r\n");
        }
        if (null != payload) {
            request.append("Content-Length: ").append(payload.length()).append("\r\n");
        }
        request.append("\r\n");
        if (null != payload) {
            request.append(payload);
        }

        String requestStr = request.toString();

        Log.d(TAG, "sendRequest()::Request=\n" + requestStr);

        _rtspConnection.post(requestStr);

        // TEARDOWN returns null without reading, so disconnect does not wait on the server. For
        // any other command this thread reads packets until its CSeq arrives, then takes the
        // response from the tracker.
        if (!command.equalsIgnoreCase(RTSP_REQUEST_TEARDOWN)) {
            readResponse(currentSeqNum);

            RtspResponse rtspResponse = mRtspResponseTracker.waitForResponse(currentSeqNum);
            mLastCSeqReceived = rtspResponse.getCseq();
            return rtspResponse;
        } else {
            return null;
        }
    }

    /**
     * Milliseconds, applied from the next getNextPacket call onward.
     */
    public void setReadFrameTimeout(final int timeout) {
        mReadFrameTimeout = timeout;
    }

    /**
     * Accepts plain seconds or hours:minutes:seconds and returns milliseconds, dropping any
     * fraction of a millisecond: "12.25" gives 12250, and "1:02:03.5" is 3723.5 s, giving 3723500.
     */
    private long parseNPT(String value) {
        double doubleValue;
        if (value.contains(":")) {
            String[] composite = value.split(":");
            long hours = Integer.parseInt(composite[0]);
            long minutes = Integer.parseInt(composite[1]);
            doubleValue = Double.parseDouble(composite[2]);
            Log.d(TAG, String.format("Parsed npt value defined in hours, minutes and seconds: %02d:02d:02.3f", hours,
                                     minutes, doubleValue));
            doubleValue += (hours * 60 + minutes) * 60;
        } else {
            doubleValue = Double.parseDouble(value);
            Log.d(TAG, String.format("Parsed npt value defined in seconds: %f seconds.", doubleValue));
        }

        return (long) (0 + doubleValue * 1000);
    }

    /**
     * Performs the read operation of an RTSP response.
     * Needs to be synchronized because there is a possibility that two or more threads try to read from
     * the same input stream.
     *
     * @throws IOException if there is a communication error
     */
    private synchronized void parseResponse(byte[] headerBytes) throws IOException {

        // Synchronized with read and readPacket, so only one thread consumes the shared stream at
        // a time; headers are collected up to the first empty line, then any body is read by
        // Content-Length.
        Headers headers = new Headers();

        if (_rtspConnection.getInputStream() == null) {
            Log.d(TAG, "_rtspConnection.getInputStream() is null!");
            throw new IOException("inputStream is null");
        }

        String statusLine = "";

        int code = -1;
        int cSeq = -1;
        int length = 0;

        String line;

        while ((line = _rtspConnection.readNextLine()) != null) {

            // The two bytes read() already consumed belong to the first line, so they are put back
            // in front of it, last byte first, to keep their order: "RT" and "SP/1.0 200 OK" give
            // "RTSP/1.0 200 OK".
            if (headerBytes != null) {

                for (int i = headerBytes.length - 1; i >= 0; --i) {
                    line = (char) headerBytes[i] + line;
                }

                headerBytes = null;
            }

            Log.d(TAG, "line: " + clipLineIfNeeded(line));

            // Splits at the first colon only, so values that contain colons, such as URLs, stay
            // whole.
            String[] parts = line.split(":", 2);

            if (parts.length >= 2) {
                headers.set(parts[0].trim(), parts[1].trim());
            }

            String temp = line.toLowerCase();

            // The status line is matched after lowercasing, and the code is its second word:
            // "RTSP/1.0 454 Session Not Found" gives 454.
            if (temp.startsWith("rtsp/")) {
                statusLine = temp.substring(temp.indexOf("rtsp/"));

                String[] words = statusLine.split(" ");

                if (words.length < 2) {
                    throw new IOException("could not parse return code from: " + clipLineIfNeeded(line));
                }

                code = Integer.parseInt(words[1]);
                Log.d(TAG, "(code: " + code + ")");
            } else if (line.length() == 0) {
                break;
            }
        }

        // A response without a CSeq cannot be matched to a request, so the read fails.
        String cSeqValue = headers.getFirst("cseq");

        if (cSeqValue == null) {
            throw new IOException("could not parse CSeq from: \n" + headers);
        } else {
            cSeq = Integer.parseInt(cSeqValue);
            Log.d(TAG, "(CSeq: " + cSeq + ")");
        }

        // Only logged; the response is still stored under its own CSeq.
        if (cSeq != mLastCSeqReceived + 1) {
            Log.w(TAG, "wrong CSeq nr: " + cSeq + ", expected: " + (mLastCSeqReceived + 1));
        }

        String contentLength = headers.getFirst("content-length");

        if (contentLength != null) {
            length = Integer.parseInt(contentLength);
            Log.d(TAG, "(content-length: " + length + ")");
        }

        String body = "";

        // Each body line counts as its length plus two for CRLF, so with Content-Length 12 the
        // lines "v=0" and "o=- 0" use 5 and 7 and reading stops; lines are joined with "\n".
        if (length > 0) {

            while ((line = _rtspConnection.readNextLine()) != null) {

                Log.d(TAG, "line: " + line);

                body = body + line;

                length -= line.length();

                length -= 2;

                if (length <= 0) {
                    break;
                } else {
                    body = body + "\n";
                }
            }
        }

        // Stored by CSeq, so the thread waiting in sendRequest for that number can pick it up
        // whichever thread read it.
        mRtspResponseTracker.addResponse(new RtspResponse(code, cSeq, headers, body));
    }

    /**
     * Reads the value after "bitrate" and one separator, up to the next ';': "a=fmtp:97
     * bitrate=64000;mode=x" gives 64000. Returns -1 when there is no fmtp line or no keyword.
     */
    private int parseBitRate(SdpMediaDescription desc) {
        int bitRate = -1;

        SdpParameter fmtpLine = desc.getFirstParameterThatStartsWith("a=fmtp");

        if (null != fmtpLine) {
            String fmtpLineLower = fmtpLine.getLineLowCase();
            int keyword = fmtpLineLower.indexOf("bitrate");

            if (keyword != -1) {
                int end = fmtpLineLower.indexOf(";", keyword);
                bitRate = Integer.parseInt(fmtpLineLower.substring(keyword + 8,
                                                                   end == -1 ? fmtpLineLower.length() : end).trim());
            }
        }

        return bitRate;
    }

    /**
     * Processes a DESCRIBE response
     *
     * @param response the RTSP response
     * @throws IOException if no valid 'media' descriptors are found in the RTSP response payload
     */
    private void parseDescribeResponse(RtspResponse response) throws IOException {
        // Content-Base is read before the SDP because parseSdp uses it as the preferred base URI
        // for every channel.
        mContentBase = formatContentBaseUrl(response.getHeaders().getFirst("Content-Base"));
        parseSdp(new SdpData(response.getBody()));
    }

    private void parseInterval(SdpMediaDescription mediaDescription) {
        SdpParameter intervalParam = mediaDescription.getFirstParameterThatStartsWith("a=x-interval");
        if (null != intervalParam) {
            // Drops the 13-character "a=x-interval:" prefix; the rest holds start and end,
            // separated by a comma, in dd-MM-yyyy HH:mm:ss form.
            String compositeInterval = intervalParam.getLineLowCase().substring(13).trim();

            String[] interval = compositeInterval.split(",");

            // No time zone is set on the format, so the text is read in the device's default zone.
            SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

            try {
                _intervalStartTimestamp = utcFormat.parse(interval[0]).getTime();
                Log.d(TAG, "parseInterval()::Interval start = " + _intervalStartTimestamp + " = " + new Date
                        (_intervalStartTimestamp));

                _intervalEndTimestamp = utcFormat.parse(interval[1]).getTime();
                Log.d(TAG, "parseInterval()::Interval end = " + _intervalEndTimestamp + " = " + new Date
                        (_intervalEndTimestamp));
            } catch (ParseException ex) {
                // Only logged; if just the end fails to parse, the start has already been updated.
                Log.e(TAG, "Failed to parse interval", ex);
            }
        } else {
            Log.e(TAG, "parseInterval()::Interval param is NULL");
        }
    }

    private int parseSampleRate(SdpMediaDescription desc) {
        int sampleRate = -1;

        SdpParameter rtpMap = desc.getFirstParameterThatStartsWith("a=rtpmap");

        if (null != rtpMap) {
            // "a=rtpmap:96 H264/90000" splits into four parts with the clock rate at index 3,
            // giving 90000; -1 when there is no rtpmap.
            String[] rtpMapParts = rtpMap.getLine().split("[ :/]");
            sampleRate = Integer.parseInt(rtpMapParts[3]);
            Log.d(TAG, "sample rate: " + sampleRate);
        }

        return sampleRate;
    }

    /**
     * Parses the SDP data to retrieve the media streams.
     *
     * @param sdp the SDP data
     * @throws IOException if no valid 'media' descriptors are found
     */
    private void parseSdp(SdpData sdp) throws IOException {
        for (SdpMediaDescription desc : sdp.getSdpMediaDescriptions()) {
            // The parser is created before the media type is known, so its side effects (audio
            // format, interval, stream config) happen even for descriptions skipped below.
            AbstractRtpUnitParser parser = getRtpUnitParser(desc);
            SdpParameter sessionControl = sdp.getFirstParameterThatStartsWith("a=control:");
            SdpParameter mediaControl = desc.getFirstParameterThatStartsWith("a=control:");
            String contentUri = formatContentBaseUrl(getContentUri(mContentBase, sessionControl, mediaControl));
            String trackId = parseTrackId(mediaControl);
            int payloadType = Integer.parseInt(desc.getLine()
                                                   .substring(desc.getLine().trim().lastIndexOf(" ")).trim());

            RtpChannel.MediaType mediaType = null;

            // The media type is the word between "=" and the first space of the media line, such
            // as "video" in "m=video 0 RTP/AVP 96".
            switch (desc.getLine().substring(desc.getLine().trim().indexOf("=")
                                                     + 1, desc
                                                     .getLine().trim().indexOf(" "))
                        .trim().toLowerCase()) {
                case "audio":
                    mediaType = RtpChannel.MediaType.AUDIO;
                    mAudioFoundInSDP = true;
                    break;
                case "metadada":
                case "application":
                    mediaType = RtpChannel.MediaType.METADATA;
                    break;
                case "video":
                    mediaType = RtpChannel.MediaType.VIDEO;
                    String[] resolution = null;
                    // Dynamic payload types take the size from an attribute like
                    // "a=x-dimensions:640,480"; static ones take it from "a=framesize:26 640-480",
                    // using the text after the first space.
                    if (payloadType >= 96) {
                        // H.264 RTP
                        SdpParameter attrParam = desc.getFirstParameterThatContains("x-dimensions");
                        if (null != attrParam) {
                            resolution = attrParam.getLine().substring(attrParam.getLine()
                                                                               .indexOf(":") + 1)
                                                  .trim().split(",");
                        } else {
                            Log.w(TAG, "parseSdp()::Resolution is missing");
                        }
                    } else {
                        // MJPEG, etc.
                        SdpParameter attrParam = desc.getFirstParameterThatContains("a=framesize");
                        if (null != attrParam) {
                            resolution = attrParam.getLine()
                                                  .substring(attrParam.getLine().trim().indexOf(" ") + 1)
                                                  .split("-");
                        } else {
                            Log.w(TAG, "parseSdp()::Resolution is missing");
                        }
                    }

                    // Width and height keep their earlier values, possibly those passed to the
                    // constructor, unless exactly two numbers were found.
                    if (null != resolution && resolution.length == 2) {
                        _width = Integer.parseInt(resolution[0]);
                        _height = Integer.parseInt(resolution[1]);
                        Log.d(TAG, "parseSdp()::Frame resolution=" + _width + "," + _height);
                    } else {
                        Log.w(TAG, "parseSdp()::Resolution is missing or invalid");
                    }

                    SdpParameter attrTransform = desc.getFirstParameterThatContains("transform");
                    if (null != attrTransform) {
                        int index = -1;
                        int count = -1;
                        // Counts the dashes in the transform line: count starts at -1, each search
                        // adds one, and the final miss ends the loop, so count equals the number
                        // of dashes unless one sits at position 0. Exactly one dash is taken as a
                        // rotation, and width and height are swapped.
                        do {
                            index = attrTransform.getLine().indexOf("-", index + 1);
                            ++count;
                        } while (index > 0);
                        if (count == 1) {
                            int temp = _width;
                            _width = _height;
                            _height = temp;

                            Log.d(TAG, "parseSdp()::Frame is rotated; new resolution=" + _width + "," +
                                    _height);
                        }
                    }
                    break;
            }

            // mVideoParserFound is set once a video channel is added, so later video descriptions
            // get no channel.
            if (mediaType == RtpChannel.MediaType.VIDEO && mVideoParserFound) {
                Log.d(TAG, "parseSdp()::Video parser already found; skipping video format=" + desc.getLine());
            } else if (mediaType == RtpChannel.MediaType.AUDIO && mAudioParserFound) {
                Log.d(TAG, "parseSdp()::Audio parser already found; skipping audio format=" + desc.getLine());
            } else {
                // A type not matched by the switch leaves mediaType null, and the description is
                // skipped.
                if (mediaType == null) {
                    Log.w(TAG, "parseSdp()::Cannot parse media type from=" + desc.getLine());
                    continue;
                }

                Log.d(TAG, "parseSdp()::Media type=" + mediaType);
                if (null != parser) {
                    RtpChannel rtpChannel = new RtpChannel(contentUri, trackId, payloadType,
                                                           parser.getSampleRate(), mediaType, parser);

                    Log.d(TAG, "parseSdp()::Track ID=" + rtpChannel.getTrackID() + "; Content-Base="
                            + mContentBase);
                    Log.d(TAG, "parseSdp()::RTP Channel=" + rtpChannel);

                    // Only descriptions with a parser become channels; connect sets them up later.
                    mRtpChannelsPreSetup.add(rtpChannel);

                    if (mediaType == RtpChannel.MediaType.VIDEO) {
                        mVideoParserFound = true;
                        if (parser instanceof H264RtpUnitParser) {
                            List<H264Frame> sps = new ArrayList<>();
                            List<H264Frame> pps = new ArrayList<>();
                            // H.264 parsers expose SPS at index 0 and PPS at index 1; with fewer
                            // than two, the format info is built with empty lists.
                            if (parser.getParameters() != null && parser.getParameters().length >= 2) {
                                sps.add((H264Frame) parser.getParameters()[0]);
                                pps.add((H264Frame) parser.getParameters()[1]);
                            }

                            // The format info uses the size found so far, including any swap from
                            // the transform check above.
                            mVideoFormatInfo = new H264VideoFormatInfo(_width, _height, 4, sps, pps);
                        } else if (parser instanceof MjpegRtpUnitParser) {
                            mVideoFormatInfo = new MjpegVideoFormatInfo(_width, _height);
                        }
                    }
                } else {
                    Log.w(TAG, "Failed to find a suitable parser");
                }
            }
        }

        try {
            // Range and timestamp are session-level attributes, read after all media; a missing or
            // unreadable range falls back to {0, -1}.
            SdpParameter mediaDescr = sdp.getFirstParameterThatStartsWith("a=range");

            if (null != mediaDescr) {
                String[] rangeData = mediaDescr.getLineLowCase().split(":");
                // Splitting "a=range:npt=0-30.5" on ':' leaves "npt=0-30.5" at index 1 for
                // parseRange.
                mRange = parseRange(rangeData[1].trim());
            } else {
                mRange = new long[]{0, -1};
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse range information", e);
            mRange = new long[]{0, -1};
        }

        try {
            // Unlike the range, a failed timestamp leaves mTimestamp unchanged.
            SdpParameter mediaDescr = sdp.getFirstParameterThatStartsWith("a=timestamp");

            if (null != mediaDescr) {
                String[] timestampData = mediaDescr.getLineLowCase().split(":");
                mTimestamp = Long.parseLong(timestampData[1].trim());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse timestamp information", e);
        }
    }

    /**
     * Parses the 'session' string from a RTSP 'session' header value
     *
     * @param header the 'session' header value
     * @return the 'session' string
     * @throws IOException if there is a parse error
     */
    private String parseSession(String header) throws IOException {
        // "12345678;timeout=60" gives session "12345678" and sets mTimeout to 60; the timeout is
        // read only when the header has exactly two parts.
        String[] parts = header.split(";");

        if (0 == parts.length) {
            throw new IOException("could not parse session from: " + header);
        }

        String session = parts[0].trim();
        if (session.length() == 0) {
            throw new IOException("could not parse session from: " + header);
        }

        if (2 == parts.length && parts[1].trim().startsWith("timeout=")) {
            mTimeout = Integer.parseInt(parts[1].split("=")[1].trim());
        }

        Log.d(TAG, "Timeout:" + mTimeout);

        return session;
    }

    /**
     * Processes a SETUP response
     *
     * @param rtpChannel the RTP channel data
     * @param response   the RTSP response
     * @throws IOException if there's a communication error
     */
    private void parseSetupResponse(RtpChannel rtpChannel, RtspResponse response) throws IOException {
        String session = parseSession(response.getHeaders().getFirst("Session"));
        String transport = response.getHeaders().getFirst("Transport");

        // channel IDs follow "interleaved=" and are separated by '-' and terminated by ';'
        String[] channelIds = transport.substring(transport.indexOf("interleaved") + 11 + 1).split("[-;]");

        // For "RTP/AVP/TCP;unicast;interleaved=0-1", the text after "interleaved=" is "0-1", which
        // splits on '-' or ';' into RTP ID 0 and RTCP ID 1.
        int rtpChannelId = Integer.parseInt(channelIds[0]);
        int rtcpChannelId = Integer.parseInt(channelIds[1]);

        rtpChannel.setConfigured(rtpChannelId);
        rtpChannel.setSessionID(session);

        // An RTCP ID of 0 or less registers no RTCP channel, so readPacket finds none for it.
        if (rtcpChannelId > 0) {
            _rtcpChannels.add(new RtcpChannel(rtcpChannelId));
        }

        Log.d(TAG, "channels:" + rtpChannelId + " " + rtcpChannelId);

    }

    /**
     * Takes everything after "config=" to the end of the raw line: "a=fmtp:97 mode=x;config=1210"
     * stores "1210", and any parameters after config stay in the value. Unchanged when config is
     * absent.
     */
    private void parseStreamConfig(SdpMediaDescription desc) {
        SdpParameter fmtpLine = desc.getFirstParameterThatStartsWith("a=fmtp");

        if (null != fmtpLine) {
            String rawFmtpLine = fmtpLine.getLine();
            int beginIndex = rawFmtpLine.indexOf("config");

            if (beginIndex != -1) {
                _streamConfig = rawFmtpLine.substring(beginIndex + 7);
            }
        }
    }

    /**
     * Parses the track ID from either the content base URL or the media's "a=control"
     * SDP parameter line
     *
     * @param line the content base or media "a=control" line
     * @return the track identifier
     */
    private String parseTrackId(SdpParameter line) {
        String result;
        if (line.getLineLowCase().contains("/")) {
            int beginIndex = line.getLine().lastIndexOf("/") + 1;
            int endIndex = line.getLine().indexOf("?", beginIndex);
            result = line.getLine().substring(beginIndex, (endIndex < beginIndex) ?
                    line.getLine().length() : endIndex);
        } else {
            result = line.getLine().split(":")[1].trim();
        }

        return result;
    }

    private String parseBaseUri(SdpParameter line) {
        String protocol = (line.getLineLowCase().contains("rtsp:/")) ? "rtsp" : "http";

        if (line.getLineLowCase().contains("trackid")) {
            return line.getLine()
                       .substring(line.getLineLowCase().indexOf(protocol + ":/"),
                                  line.getLineLowCase().lastIndexOf("/"));
        } else if (line.getLineLowCase().contains("?")) {
            return line.getLine()
                       .substring(line.getLineLowCase().indexOf(protocol + ":/"),
                                  line.getLineLowCase().lastIndexOf("?"));
        } else {
            return line.getLine().substring(line.getLineLowCase().indexOf(protocol + ":/"));
        }
    }

    /**
     * Reads an RTP packet
     */
    private synchronized void readPacket(byte[] header)
            throws IOException {
        // The second byte read by read() is the interleaved channel ID; the next two bytes give
        // the length of the packet that follows.
        byte channelId = header[1];

        Log.d(TAG, "readPacket()::Channel=" + channelId);

        RtpChannel rtpChannel = getRtpChannelById(channelId);

        Log.d(TAG, "readPacket()::RTP channel=" + rtpChannel);

        byte[] tempBuf = new byte[2];
        _rtspConnection.readFully(tempBuf);

        int packetDataLen = ByteOperations.toInt(tempBuf[0], tempBuf[1]);

        Log.d(TAG, "readPacket()::Packet length=" + packetDataLen);

        // Even IDs carry RTP and odd IDs carry RTCP, matching the pairs requested in SETUP.
        boolean rtpPacket = channelId % 2 == 0;

        // An odd channel without a registered RTCP channel falls through and is read as RTP.
        if (!rtpPacket) {
            RtcpChannel rtcpChan = getRtcpChannel(channelId);

            Log.d(TAG, "readPacket()::RTCP channel=" + rtcpChan);

            if (null != rtcpChan) {
                byte[] packetData = new byte[packetDataLen];
                _rtspConnection.readFully(packetData, 0, packetDataLen);
                rtcpChan.parseRtcp(packetData);

                return;
            }
        }

        // Fixed RTP header: byte 0 holds the version in its top two bits, then the padding bit,
        // the extension bit and a four-bit CSRC count; byte 1 holds the marker bit and a seven-bit
        // payload type; then come a 16-bit sequence number, the timestamp and the SSRC, 12 bytes
        // in all.
        int rtpByte0 = _rtspConnection.readByte();
        int version = (rtpByte0 >> 6) & 3;
        int csrc_count = (rtpByte0 >> 0) & 0b1111;

        int rtpByte1 = _rtspConnection.readByte();
        int marker = (rtpByte1 >> 7) & 1;
        int payloadType = (rtpByte1 >> 0) & 0b1111111;
        int sequenceNumber = ByteOperations
                .toInt((byte) _rtspConnection.readByte(), (byte) _rtspConnection.readByte());
        int padding = (rtpByte0 >> 5) & 0b1;
        long rtpTimestamp = _rtspConnection.readTimestamp();
        _rtspConnection.readInt(); //SSRC
        int extension = (rtpByte0 >> 4) & 0b1;
        int headerLen = 12; //12 byte header

        // The extension is a 16-bit profile plus a length in 32-bit words; its data is skipped, so
        // a length of 2 skips 8 bytes and makes headerLen 12 + 4 + 8 = 24.
        if (extension == 1) {
            Log.d(TAG, "readPacket()::Extension in RTP packet");
            _rtspConnection.readShort(); //profile
            int headerExLen = _rtspConnection.readShort();
            _rtspConnection.skipReally(headerExLen * 4);
            headerLen += 4 + headerExLen * 4;
        }

        // These checks run only after the header bytes, including any extension, have been read.
        if (packetDataLen < headerLen) {
            throw new IOException(String.format(Locale.getDefault(),
                                                "RTP packet length error. Packet length=%d; header length=%d",
                                                packetDataLen, headerLen));
        }

        if (version != RTP_VERSION) {
            throw new IOException(String.format(Locale.getDefault(),
                                                "RTP header consistency error. Read version=%d; expected " +
                                                        "version=%d", version, RTP_VERSION));
        }

        if (csrc_count != 0) {
            throw new IOException(String.format(Locale.getDefault(),
                                                "RTP header consistency problem. Version=%d; csrc_count=%d",
                                                version, csrc_count));
        }

        Log.d(TAG, "readPacket()::Payload type=" + payloadType);

        // Sequence numbers are tracked only for packets on even channels whose payload type
        // matches the channel.
        if (null != rtpChannel) {
            if (rtpPacket && payloadType == rtpChannel.getPayloadTypeID()) {
                Integer lastSeq = mLastRtpSequenceNumMap.get((int) channelId);

                // Only a forward jump of more than one is logged; a repeated or lower number just
                // replaces the stored value.
                if (lastSeq != null && sequenceNumber > lastSeq + 1) {
                    Log.w(TAG, String.format(Locale.getDefault(),
                                             "readPacket()::Channel[%d]: RTP packets sequence error. Last=%d; " +
                                                     "current=%d", channelId, lastSeq, sequenceNumber));
                }

                mLastRtpSequenceNumMap.put((int) channelId, sequenceNumber);
            }

            int dataSize = packetDataLen - headerLen;

            if (rtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO) {
                Log.d(TAG, "readPacket()::Audio package=" + rtpTimestamp / rtpChannel.getSampleRate() + " " +
                        rtpChannel.getRunTime());
            } else if (marker == 1) {
                Log.d(TAG, "readPacket()::Video package=" + rtpTimestamp / rtpChannel.getSampleRate() + " " +
                        rtpChannel.getRunTime());
            }

            // A payload type other than the channel's drops the payload and throws, ending the
            // current read with an IOException.
            if (payloadType != rtpChannel.getPayloadTypeID()) {
                _rtspConnection.skipReally(dataSize);
                handleUnknownPayloadError(payloadType, rtpChannel.getPayloadTypeID());

                return;
            }

            // Converts RTP clock ticks to milliseconds: with a 90000 Hz clock, a timestamp of
            // 180000 gives 180000 / 90 = 2000 ms.
            rtpTimestamp = (long) (rtpTimestamp / (rtpChannel.getSampleRate() / 1000f));
            rtpChannel.updateRtpTimestamp(rtpTimestamp);

            byte[] data = new byte[dataSize];
            Log.d(TAG, "readPacket()::Payload data size=" + dataSize);
            _rtspConnection.readFully(data, 0, dataSize);

            // With the padding bit set, the last payload byte gives the padding count, itself
            // included: 100 bytes ending in 4 leave 96 bytes for the parser.
            if (padding == 1) {
                Log.d(TAG, "readPacket()::Removing padding...");
                if (dataSize == 0) {
                    throw new IOException("RTP padding error. Payload is empty");
                }
                int paddingCount = data[dataSize - 1] & 0xFF;
                if (paddingCount > dataSize) {
                    throw new IOException(String.format(Locale.getDefault(),
                                                        "RTP padding error. Padding count=%d; payload size=%d",
                                                        paddingCount, dataSize));
                }
                byte[] newData = new byte[dataSize - paddingCount];
                System.arraycopy(data, 0, newData, 0, newData.length);
                data = newData;
            }

            // Frames are built with the current size and the channel's real-time timestamp, then
            // queued for getNextPacket.
            addFrames(rtpChannel.getRtpUnitParser().parseRtpUnit(data, _width, _height, marker,
                                                                 rtpChannel.getRealTimestamp(rtpTimestamp),
                                                                 mMetaStream));
            // Runs after every accepted packet, so getInterval subscribers are released after the
            // first one.
            convertIntervalUtcToLocal(rtpChannel);
        } else {
            // For an unknown channel the payload is skipped, so the next read starts at the next
            // packet.
            _rtspConnection.skipReally(packetDataLen - headerLen);
        }
    }

    /**
     * Returns a new list with video first, then audio, then other types, each group in its
     * original order.
     */
    private List<RtpChannel> sortRtpChannels(List<RtpChannel> rtpChannels) {
        List<RtpChannel> rtpChanReordered = new ArrayList<>();

        for (RtpChannel rtpChannel : rtpChannels) {
            if (rtpChannel.getMediaType() == RtpChannel.MediaType.VIDEO) {
                rtpChanReordered.add(rtpChannel);
            }
        }
        for (RtpChannel rtpChannel : rtpChannels) {
            if (rtpChannel.getMediaType() == RtpChannel.MediaType.AUDIO) {
                rtpChanReordered.add(rtpChannel);
            }
        }
        for (RtpChannel rtpChannel : rtpChannels) {
            if (rtpChannel.getMediaType() != RtpChannel.MediaType.VIDEO
                    && rtpChannel.getMediaType() != RtpChannel.MediaType.AUDIO) {
                rtpChanReordered.add(rtpChannel);
            }
        }

        return rtpChanReordered;
    }

    /**
     * Informs whether playback should start right after the connection setup.
     * To be overridden by subclasses, depending on workflow
     */
    public boolean startPlayingAfterInit() {
        // By default the caller must call play() after construction.
        return false;
    }

    /**
     * Used when the two bytes read() consumed were CR LF, which hold no response text.
     */
    private synchronized void parseResponse() throws IOException {
        parseResponse(null);
    }

    /**
     * Reads packets on the calling thread until the response with the given CSeq is in the
     * tracker, a disconnect begins, or 250 reads have been done; RTP packets read meanwhile are
     * queued as frames. sendRequest then waits on the tracker itself.
     */
    private void readResponse(final int cSeq) throws IOException {
        final AtomicInteger counter = new AtomicInteger();

        Condition condition = new Condition() {
            @Override
            public boolean evaluate() {
                // The counter caps the loop at 250 reads even if the response never comes.
                return !_isDisconnecting.get() && !mRtspResponseTracker.isReceived(cSeq) && counter.get() < 250;
            }
        };

        InitRepeatable<IOException> repeatable = new InitRepeatable<IOException>() {
            public long __lastRepostTime;
            public long __startTime;

            @Override
            public void init() {
                __lastRepostTime = System.currentTimeMillis();
                __startTime = __lastRepostTime;
            }

            @Override
            public void run() throws IOException {
                read();
                counter.incrementAndGet();
                // Logs when a single read took more than 2 s; timing starts from the values set in
                // init.
                if ((System.currentTimeMillis() - __lastRepostTime) > 2000) {
                    Log.d(TAG, "thread running for " + (System.currentTimeMillis() - __startTime) + " ms: " + this);
                }

                __lastRepostTime = System.currentTimeMillis();
            }
        };

        // init must run before execute so the timing fields start from now.
        repeatable.init();
        mRepeatController.execute(repeatable, condition);
    }

    /**
     * Performs the read operation of an RTSP packet.
     * Can either be an RTP one, containing just 'media' data,
     * or an RTSP one, containing messages.
     *
     * @throws IOException if there is a communication error
     */
    private synchronized PacketType read() throws IOException {
        // Synchronized so the ping thread and the frame reader never read the shared stream at the
        // same time; the check stops any read once disconnect has begun.
        if (_isDisconnecting.get()) {
            throw new IOException("Disconnecting");
        }

        PacketType ret;

        byte[] header = new byte[2];

        _rtspConnection.readFully(header);

        // A '$' byte (36) starts an interleaved binary packet, a CR LF pair (13, 10) is a leftover
        // line end, and anything else is the start of an RTSP response whose first two bytes go to
        // parseResponse.
        if (header[0] == 36) {
            ret = PacketType.RTP;
            readPacket(header);
        } else if (header[0] == 13 && header[1] == 10) {
            ret = PacketType.RTSP;
            parseResponse();
        } else {
            ret = PacketType.RTSP;
            parseResponse(header);
        }

        return ret;
    }

    /**
     * Repeatable that is initialized once before being executed
     */
    public interface InitRepeatable<E extends Throwable> extends Repeatable<E> {
        /**
         * Called once before the repeatable is handed to execute, as readResponse does.
         */
        void init();
    }
}
