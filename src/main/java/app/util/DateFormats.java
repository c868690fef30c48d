package app.util;

import android.content.Context;

import java.text.DateFormat;

/**
 * The formats the app shows dates in.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** A date and time, in the language the app runs in. */
    public static DateFormat getDateTimeFormat(Context context) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                context.getResources().getConfiguration().locale);
    }
}
