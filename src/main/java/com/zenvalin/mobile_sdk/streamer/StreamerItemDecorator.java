/*
 * Wraps a StreamerItem and prepares it for playback by asking the server API for either a live
 * stream or a recording's chunks, chosen by whether the recording id is negative. Live preparation
 * takes the first stream, records its audio-push settings and builds an authenticated URL.
 * Recording preparation collects chunk URLs keyed by start time and tracks the overall start, end
 * and duration. prepare must run first because it stores the server API that fetchOngoingChunkUrls
 * also uses. Most getters forward to the wrapped item, while the stream URL, chunk map, time
 * bounds and ongoing flag are kept here.
 */
package com.zenvalin.mobile_sdk.streamer;

import android.media.audiofx.AcousticEchoCanceler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.api.server.api.ServerServiceApi;
import com.zenvalin.mobile_sdk.api.server.model.LiveStream;
import com.zenvalin.mobile_sdk.api.server.model.Recording;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.zenvalin.mobile_sdk.token_provider.AccessTokenProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.TreeMap;

public final class StreamerItemDecorator {
    private static final String ACCESS_TOKEN_PARAM = "access_token=";
    private static final String STRICT_PARAM = "strict=false";
    private static final String BANDWIDTH_PARAM = "bandwidth=auto";

    private final StreamerItem _streamerItem;
    private final AccessTokenProvider _accessTokenProvider;
    private final boolean _useHttp;

    private ServerServiceApi _serverApi;
    private String _streamUrl;
    /**
     * Sentinels so that the first chunk's start and end always replace them through updateStartMs
     * and updateEndMs.
     */
    private long _recordingStartMs = Long.MAX_VALUE;
    private long _recordingEndMs = -1;
    private boolean _ongoing = false;

    /**
     * Set only when the live stream offers a non-empty push URL and a supported method; otherwise
     * these stay as they were.
     */
    private String _audioPushUrl;
    private String _audioPushCodec;

    /**
     * A PublishSubject, so subscribers only get durations emitted after they subscribe, delivered
     * on whichever thread hands over the server response.
     */
    private final Subject<Long> _onDurationChangedSubject = PublishSubject.create();

    /**
     * Keyed by chunk start timestamp, so chunks iterate in time order and a chunk fetched again
     * with the same start replaces the earlier URL.
     */
    private final TreeMap<Long, String> _recordingChunks = new TreeMap<>();

    public StreamerItemDecorator(@NonNull StreamerItem source, @NonNull AccessTokenProvider accessTokenProvider, boolean useHttp) {
        _streamerItem = source;
        _accessTokenProvider = accessTokenProvider;
        _useHttp = useHttp;
    }

    /**
     * Returns only the chunks from this fetch, and also merges them into the map that getChunkUrls
     * exposes.
     */
    public Single<TreeMap<Long, String>> fetchOngoingChunkUrls() {
        return fetchOngoingRecordingChunks();
    }

    public String getAudioPushCodec() {
        return _audioPushCodec;
    }

    public String getAudioPushUrl() {
        return _audioPushUrl;
    }

    public StreamerItemAudioStreamingMethod getAudioStreamingMethod() {
        return _streamerItem.getAudioStreamingMethod();
    }

    public long getCameraId() {
        return _streamerItem.getCameraId();
    }

    public int getCapabilitiesMask() {
        return _streamerItem.getCapabilitiesMask();
    }

    /**
     * Returns the live map rather than a copy, so chunks added by later ongoing fetches show up in
     * it.
     */
    public TreeMap<Long, String> getChunkUrls() {
        return _recordingChunks;
    }

    public long getDuration() {
        return _streamerItem.getDuration();
    }

    public long getEndMs() {
        return _recordingEndMs;
    }

    public MobileSdkError getFailureReason() {
        return _streamerItem.getFailureReason();
    }

    public long getRecordingId() {
        return _streamerItem.getRecordingId();
    }

    public long getStartMs() {
        return _recordingStartMs;
    }

    public StreamerItem.StreamerItemStatus getStatus() {
        return _streamerItem.getStatus();
    }

    public String getStreamUrl() {
        return _streamUrl;
    }

    public StreamerItem getStreamerItem() {
        return _streamerItem;
    }

    public boolean isOngoing() {
        return _ongoing;
    }

    /**
     * Failures never reach the subscriber as errors: each branch stores the error on the item as
     * code 1 with the throwable's message, and the Single succeeds with Failed. The live branch
     * fails this way when there are no streams, no URLs, or an audio type matching no enum
     * constant.
     */
    public Single<StreamerItem.StreamerItemStatus> prepare(ServerServiceApi serverApi) {
        _serverApi = serverApi;

        // A negative recording id means a live stream
        if (getRecordingId() < 0) {
            return fetchLiveStreamUrl()
                    .flatMap(url -> {
                        _streamUrl = url;

                        return setStatus(StreamerItem.StreamerItemStatus.Ready);
                    })
                    .onErrorResumeNext(throwable -> {
                        _streamerItem.setFailureReason(
                                MobileSdkErrorFactory.getErrorByCode(1, throwable.getMessage()));

                        return setStatus(StreamerItem.StreamerItemStatus.Failed);
                    });
        } else {
            return fetchRecordingChunks()
                    .andThen(setStatus(StreamerItem.StreamerItemStatus.Ready))
                    .onErrorResumeNext(throwable -> {
                        _streamerItem.setFailureReason(
                                MobileSdkErrorFactory.getErrorByCode(1, throwable.getMessage()));

                        return setStatus(StreamerItem.StreamerItemStatus.Failed);
                    });
        }
    }

    public Observable<Long> subscribeToDurationChange() {
        return _onDurationChangedSubject;
    }

    /**
     * Tests bit 1 of the mask; fetchRecordingChunks sets 7, which includes that bit, whereas
     * setAudioStreamingMethod sets 8, which does not.
     */
    public boolean supportsSeeking() {
        return ((_streamerItem.getCapabilitiesMask() & 1) == 1);
    }

    private String appendAccessToken(final String url) {
        return String.format("%s%c%s%s",
                url,
                url.contains("?") ? '&' : '?',
                ACCESS_TOKEN_PARAM,
                _accessTokenProvider.getAccessToken());
    }

    private String appendBandwidthParam(final String url) {
        return String.format("%s%c%s", url, url.contains("?") ? '&' : '?', BANDWIDTH_PARAM);
    }

    private String appendStrictParam(final String url) {
        return String.format("%s%c%s", url, url.contains("?") ? '&' : '?', STRICT_PARAM);
    }

    private String extractLiveStreamUrl(final LiveStream stream) {
        if (stream.urls == null) {
            throw new IllegalArgumentException("Live stream URLs are unavailable");
        }

        // _useHttp picks the plain-HTTP variant over the HTTPS one, here and for the chunk and
        // audio-push URLs.
        return _useHttp ? stream.urls.rtspHttp : stream.urls.rtspHttps;
    }

    private Single<String> fetchLiveStreamUrl() {
        return _serverApi
                .getStreams(getCameraId())
                .subscribeOn(Schedulers.io())
                .map(streams -> {
                    if (streams.isEmpty()) {
                        throw new IllegalStateException("No Live stream available");
                    }

                    // Only the first returned stream is used. Its audio settings are applied
                    // before the URL is extracted, so a stream with no urls fails in
                    // setAudioStreamingMethod first.
                    LiveStream stream = streams.get(0);
                    setAudioStreamingMethod(stream);

                    return extractLiveStreamUrl(stream);
                })
                .map(this::appendAccessToken)
                .map(this::appendBandwidthParam);
    }

    /**
     * Queries with the current end time, converted by Utils.msToUtc, where the initial load passes
     * null. These URLs get the access token but not the strict parameter. The start bound is not
     * updated here, so durations stay measured from the start found by fetchRecordingChunks.
     */
    private Single<TreeMap<Long, String>> fetchOngoingRecordingChunks() {
        return _serverApi
                .getRecordingChunks(getCameraId(), getRecordingId(), Utils.msToUtc(_recordingEndMs))
                .subscribeOn(Schedulers.io())
                .flatMap(chunks -> {
                    TreeMap<Long, String> ongoingChunks = new TreeMap<>();

                    for (Recording c : chunks) {
                        ongoingChunks.put(c.getStartTimestamp(),
                                appendAccessToken(_useHttp ? c.urls.mp4Http : c.urls.mp4Https));

                        updateEndMs(c);
                        updateDuration();
                    }

                    _recordingChunks.putAll(ongoingChunks);

                    return Single.just(ongoingChunks);
                });
    }

    private Completable fetchRecordingChunks() {
        return _serverApi
                .getRecordingChunks(getCameraId(), getRecordingId(), null)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable(chunks -> {
                    for (Recording c : chunks) {

                        // The token is appended before "strict=false", giving for example
                        // "...?access_token=T&strict=false".
                        _recordingChunks.put(
                                c.getStartTimestamp(),
                                appendStrictParam(appendAccessToken(_useHttp ? c.urls.mp4Http : c.urls.mp4Https)));

                        updateStartMs(c);
                        updateEndMs(c);
                        // Duration is recomputed and emitted once per chunk, so subscribers may
                        // see several growing values during one load.
                        updateDuration();

                        // The flag is only ever set here and never cleared, so a single ongoing
                        // chunk marks the whole recording ongoing.
                        if (c.isOngoing()) {
                            _ongoing = true;
                        }
                    }

                    _streamerItem.setCapabilitiesMask(7);

                    return Completable.complete();
                });
    }

    /**
     * Both G.711 variants count as one family, so a u-law push with an a-law output still counts
     * as matching codecs.
     */
    private boolean isG711Codec(final String codec) {
        return codec.equalsIgnoreCase("g711PcmULaw") || codec.equalsIgnoreCase("g711PcmALaw");
    }

    private boolean isSameInputOutputCodecs(final LiveStream stream) {
        return stream.audioPushStream.codec.equalsIgnoreCase(stream.outputStreamCodecs.audio) ||
                (isG711Codec(stream.audioPushStream.codec) && isG711Codec(stream.outputStreamCodecs.audio));
    }

    private StreamerItemAudioStreamingMethod parseAudioStreamingMethod(final LiveStream stream) {
        if (stream.audioPushStream == null ||
                TextUtils.isEmpty(stream.audioPushStream.type)) {
            return StreamerItemAudioStreamingMethod.Unsupported;
        }

        String typeStr = stream.audioPushStream.type;

        // Only the first letter is uppercased to form the enum constant name, so "fullDuplex"
        // becomes "FullDuplex". A name with no matching constant makes valueOf throw
        // IllegalArgumentException.
        return StreamerItemAudioStreamingMethod.valueOf(Character.toTitleCase(typeStr.charAt(0)) + typeStr.substring(1));
    }

    private void setAudioStreamingMethod(final LiveStream stream) {
        if (stream.urls == null) {
            throw new IllegalArgumentException("Audio push URLs are unavailable");
        }

        String audioPushUrl = _useHttp ? stream.urls.audioPushHttp : stream.urls.audioPushHttps;
        StreamerItemAudioStreamingMethod method = parseAudioStreamingMethod(stream);

        if (!TextUtils.isEmpty(audioPushUrl) && method != StreamerItemAudioStreamingMethod.Unsupported) {
            _audioPushUrl = audioPushUrl;
            _audioPushCodec = stream.audioPushStream.codec;

            _streamerItem.setCapabilitiesMask(8);

            boolean sameInputOutputCodecs = isSameInputOutputCodecs(stream);

            // Full duplex needs matching codecs and echo cancellation, otherwise fall back to half duplex
            if (method == StreamerItemAudioStreamingMethod.HalfDuplex ||
                    (method == StreamerItemAudioStreamingMethod.FullDuplex && !sameInputOutputCodecs) ||
                    (method == StreamerItemAudioStreamingMethod.FullDuplex && sameInputOutputCodecs && !AcousticEchoCanceler.isAvailable())) {
                // Reached for HalfDuplex, or for FullDuplex when the codecs differ or the device
                // has no AcousticEchoCanceler.
                method = StreamerItemAudioStreamingMethod.HalfDuplex;
            } else if (method != StreamerItemAudioStreamingMethod.FullDuplex || !AcousticEchoCanceler.isAvailable()) {
                // A supported method other than HalfDuplex or FullDuplex returns here and leaves
                // the item's method unchanged.
                return;
            }
        } else {
            // With no push URL or with an unsupported type, the push URL and codec fields are not
            // touched.
            method = StreamerItemAudioStreamingMethod.Unsupported;
        }

        // Stores HalfDuplex, Unsupported, or FullDuplex when the codecs match and
        // AcousticEchoCanceler is available.
        _streamerItem.setAudioStreamingMethod(method);
    }

    /**
     * Updates the wrapped item and also returns the status, so it can end a reactive chain.
     */
    private Single<StreamerItem.StreamerItemStatus> setStatus(StreamerItem.StreamerItemStatus newStatus) {
        _streamerItem.setStatus(newStatus);

        return Single.just(newStatus);
    }

    private void updateDuration() {
        // Converts milliseconds to whole seconds, truncating; for example, start 1000 and end
        // 61500 give 60.
        _streamerItem.setDuration((_recordingEndMs - _recordingStartMs) / 1000);

        _onDurationChangedSubject.onNext(_streamerItem.getDuration());
    }

    private void updateEndMs(Recording r) {
        // Keeps the latest end seen across all chunks so far.
        if (_recordingEndMs < r.getEndTimestamp()) {
            _recordingEndMs = r.getEndTimestamp();
        }
    }

    private void updateStartMs(Recording r) {
        // Keeps the earliest start seen across all chunks so far.
        if (_recordingStartMs > r.getStartTimestamp()) {
            _recordingStartMs = r.getStartTimestamp();
        }
    }
}
