/*
 * Plays one cloud recording of a camera. onCreate reads the camera id and an optional time from
 * the intent, and requests the recordings for a TimeRange built from that time. It then waits for
 * both that list and the video surface before play picks a recording, works out the seek offset
 * and starts a CameraStreamer on the surface. If no recording can be found or played, a
 * not-available message is shown. onDestroy drops any pending work and releases the streamer on a
 * background thread.
 */
package com.norlenex.nubo.feature.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;

import app.api.CameraApiProvider;
import app.data.model.Recording;
import app.liveplayer.streaming.SurfaceListener;
import app.shared.core.common.logging.Logger2;
import app.shared.core.threading.MainThreadRunner;
import app.time.TimeRange;

import core.mobile.app.ui.streaming.listener.BaseStreamerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A camera's recording: the one at the given time (an event's), or else its latest, of the day
 * before that time. It plays from that time, or from the latest recording's start.
 */
public class TimelineActivity extends BaseTrackedActivity {

    private static final String TAG = "TimelineActivity";
    private static final String CAMERA_ID = "CAMERA_ID";
    private static final String TIMESTAMP = "TIMESTAMP";

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A BehaviorSubject keeps the last texture, so play still gets it whether the recordings
     * arrive before or after the surface is ready.
     */
    private final BehaviorSubject<SurfaceTexture> surface = BehaviorSubject.create();
    private TextView messageText;
    /**
     * -1 when the intent carries no camera id.
     */
    private long cameraId;
    /** The time to play from, or -1 to play the latest recording from its start. */
    private long playFrom;
    /**
     * Set only in play, so it stays null if no recording was played; onDestroy checks for that.
     */
    private CameraStreamer streamer;

    public static Intent createIntent(Context context, long cameraId) {
        return new Intent(context, TimelineActivity.class).putExtra(CAMERA_ID, cameraId);
    }

    public static Intent createIntent(Context context, long cameraId, long timestampMs) {
        return createIntent(context, cameraId).putExtra(TIMESTAMP, timestampMs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        messageText = findViewById(R.id.timeline_message_text);
        TextureView videoView = findViewById(R.id.timeline_video_view);
        videoView.setSurfaceTextureListener(new SurfaceListener(surface::onNext));

        cameraId = getIntent().getLongExtra(CAMERA_ID, -1);
        // Without a timestamp extra, the range is built from the current time and playFrom becomes
        // -1, which selects the latest recording from its start.
        long time = getIntent().getLongExtra(TIMESTAMP, System.currentTimeMillis());
        playFrom = getIntent().hasExtra(TIMESTAMP) ? time : -1;
        // observeOn moves the list to the main thread before play, which builds the streamer and
        // writes to messageText. firstOrError takes only the first texture, so a later surface
        // does not start a second playback.
        disposables.add(M2Application.getApiClient().getRecordingApi().getRecordings(cameraId, new TimeRange(time))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(recordings -> surface.firstOrError().map(texture -> play(recordings, texture)))
                .subscribe(recording -> Logger2.debug(TAG, "Playing recording " + recording.getId()),
                        this::onRecordingError));
    }

    /** Plays the recording at the time to play from, or else the latest, from that time (from its start: -1). */
    private Recording play(List<Recording> recordings, SurfaceTexture texture) throws ParseException {
        // An empty list becomes an error, which reaches onRecordingError the same way a failed
        // request does.
        if (recordings.isEmpty()) {
            throw new NoSuchElementException("No recording of camera " + cameraId);
        }
        // The last recording in the list is the default. The loop replaces it with any recording
        // whose start and end enclose playFrom, and the last match wins. With playFrom -1 nothing
        // matches.
        Recording recording = recordings.get(recordings.size() - 1);
        for (Recording candidate : recordings) {
            if (playFrom >= 0 && candidate.getStartTime() <= playFrom && playFrom <= candidate.getEndTime()) {
                recording = candidate;
            }
        }
        // Example: for a recording from 10 000 to 70 000 ms and playFrom 25 500, the offset is
        // min(25 500, 70 000) − 10 000 = 15 500 ms, which becomes 15 s. A playFrom past the end
        // seeks to the end, one before the start seeks to 0, and -1 gives 0.
        long start = recording.getStartTime();
        // The streamer seeks in whole seconds.
        long offsetSeconds = playFrom < 0 ? 0 : Math.max(0, Math.min(playFrom, recording.getEndTime()) - start) / 1000;

        // The streamer draws onto a new Surface that wraps the texture supplied by the
        // TextureView.
        streamer = new CameraStreamer(getApplicationContext(), new Surface(texture));
        streamer.setProvider(new CameraApiProvider(), M2Application.getSdkEnvironment());
        streamer.setCameraStreamerListener(new BaseStreamerListener() {
            @Override
            public void onStatusChanged(CameraStreamer.CameraStreamerStatus newStatus) {
                if (newStatus == CameraStreamer.CameraStreamerStatus.Failed) {
                    // The listener is not bound to a thread here, so the text is set through
                    // MainThreadRunner.
                    MainThreadRunner.run(() -> messageText.setText(R.string.VideoNotAvailableError));
                }
            }
        });
        streamer.setStreamerItem(StreamerItem.createItem(cameraId, recording.getId()));
        // Seeks within the recording just set, then plays at normal speed.
        streamer.seekTo(offsetSeconds);
        streamer.setRate(CameraStreamer.NATURAL_SPEED_RATE);
        // Shows the time actually played from: the start plus the whole seconds sought. This can
        // be up to a second earlier than playFrom.
        messageText.setText(DateFormat.getDateTimeInstance().format(new Date(start + offsetSeconds * 1000)));
        return recording;
    }

    private void onRecordingError(Throwable throwable) {
        Logger2.error(TAG, "No recording to play", throwable);
        messageText.setText(R.string.VideoNotAvailableError);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending request or surface wait, so play cannot start a streamer after destroy.
        disposables.clear();
        if (streamer != null) {
            // The release runs on a background thread rather than the main thread.
            MainThreadRunner.runInBackground(streamer::release);
        }
    }
}
