package app.main.core.util;

import android.content.Context;

import com.norlenex.nubo.R;

/**
 * The app's key for Google's map and place services.
 */
public final class ApiKeyProvider {

    private ApiKeyProvider() {
    }

    public static String getApiKey(Context context) {
        return context.getString(R.string.google_maps_api_key);
    }
}
