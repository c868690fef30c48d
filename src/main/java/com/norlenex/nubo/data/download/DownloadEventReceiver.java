/*
 * Turns each received broadcast back into a DownloadProgress and passes it to the listener given
 * at construction.
 */
package com.norlenex.nubo.data.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlenex.nubo.data.model.DownloadProgress;

/**
 * Hears the broadcasts of the app's downloads and hands on where each stands.
 */
public class DownloadEventReceiver extends BroadcastReceiver {

    /**
     * The action that DownloadProgress.toIntent sets; a receiver registered for any other action
     * hears none of ClipDownloader's broadcasts.
     */
    public static final String ACTION = "Download Status Listener";

    public interface Listener {
        void onDownloadStatus(DownloadProgress progress);
    }

    private final Listener listener;

    public DownloadEventReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onDownloadStatus(DownloadProgress.fromIntent(intent));
    }
}
