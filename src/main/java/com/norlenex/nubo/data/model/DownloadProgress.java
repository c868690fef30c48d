/*
 * Carries a percent, a state and an optional error message, and turns them into a broadcast intent
 * and back, so sender and receiver share the extras' keys.
 */
package com.norlenex.nubo.data.model;

import android.content.Intent;

import com.norlenex.nubo.data.download.DownloadEventReceiver;

import app.data.download.DownloadStatus;

/**
 * Where a download stands, as its broadcasts tell it.
 */
public class DownloadProgress {

    private static final String EXTRA_PROGRESS = "progress";
    private static final String EXTRA_STATUS = "status";
    private static final String EXTRA_ERROR = "error";

    private final int progress;
    private final DownloadStatus.State status;
    private final String errorMessage;

    public DownloadProgress(int progress, DownloadStatus.State status, String errorMessage) {
        this.progress = progress;
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public static DownloadProgress fromIntent(Intent intent) {
        // The state travels as its enum name; an intent without the status extra, or with an
        // unknown name, makes valueOf throw, and a missing percent reads as 0.
        return new DownloadProgress(intent.getIntExtra(EXTRA_PROGRESS, 0),
                DownloadStatus.State.valueOf(intent.getStringExtra(EXTRA_STATUS)),
                intent.getStringExtra(EXTRA_ERROR));
    }

    /** The broadcast that tells of it. */
    public Intent toIntent() {
        // status must not be null here, since its name is written.
        return new Intent(DownloadEventReceiver.ACTION)
                .putExtra(EXTRA_PROGRESS, progress)
                .putExtra(EXTRA_STATUS, status.name())
                .putExtra(EXTRA_ERROR, errorMessage);
    }

    /** In percent. */
    public int getProgress() {
        return progress;
    }

    public DownloadStatus.State getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
