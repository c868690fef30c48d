package app.core.client.resources;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.norlenex.nubo.application.M2Application;

/**
 * The app's colours, by resource id, without a context at hand.
 */
public final class ResourceColors {

    private ResourceColors() {
    }

    public static int getColor(@ColorRes int color) {
        return ContextCompat.getColor(M2Application.getAppContext(), color);
    }
}
