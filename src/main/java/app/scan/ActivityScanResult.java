package app.scan;

/**
 * What a code scanner gave back: the code's contents, null when the scan was cancelled.
 */
public class ActivityScanResult {
    private final String contents;

    public ActivityScanResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
