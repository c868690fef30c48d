package app.data.download;

/**
 * The states of a download.
 */
public final class DownloadStatus {

    public enum State {
        InProgress,
        Done,
        Error
    }

    private DownloadStatus() {
    }
}
