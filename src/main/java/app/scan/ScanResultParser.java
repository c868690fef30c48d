package app.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.shared.core.common.logging.Logger2;

/**
 * Scans a code (a barcode or QR code) with the phone's scanner app, through its SCAN intent, and
 * reads the result that comes back to the activity.
 */
public final class ScanResultParser {
    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final String RESULT_EXTRA = "SCAN_RESULT";
    private static final String TAG = "ScanResultParser";

    private ScanResultParser() {
    }

    /** Opens the scanner; its result comes to the activity's onActivityResult. */
    public static void startScan(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(SCAN_ACTION), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Logger2.warn(TAG, "startScan()::No scanner app");
        }
    }

    /** The scan's result, or null when the activity result is not a scan's. */
    public static ActivityScanResult parse(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        return new ActivityScanResult(resultCode == Activity.RESULT_OK && intent != null
                ? intent.getStringExtra(RESULT_EXTRA) : null);
    }
}
