/*
 * Shows a toast, mapping Duration.Long to Toast.LENGTH_LONG and anything else, Short or null, to
 * LENGTH_SHORT.
 */
package app.shared.core.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    public enum Duration {
        Short, Long
    }

    private ToastUtil() {
    }

    public static void show(Context context, String message, Duration duration) {
        Toast.makeText(context, message, duration == Duration.Long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
