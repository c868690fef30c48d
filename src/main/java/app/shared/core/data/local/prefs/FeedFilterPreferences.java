package app.shared.core.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlenex.nubo.application.M2Application;

import java.util.HashSet;
import java.util.Set;

/**
 * The feed filters chosen for each zone, kept across starts: group 0 the cameras' MAC addresses,
 * group 1 the event types.
 */
public class FeedFilterPreferences {

    public Set<String> getSelectedFilters(long zoneId, int group) {
        return new HashSet<>(preferences().getStringSet(key(zoneId, group), new HashSet<>()));
    }

    public void setSelectedFilters(long zoneId, int group, Set<String> values) {
        preferences().edit().putStringSet(key(zoneId, group), new HashSet<>(values)).apply();
    }

    private static SharedPreferences preferences() {
        return M2Application.getAppContext().getSharedPreferences("feed_filters", Context.MODE_PRIVATE);
    }

    private static String key(long zoneId, int group) {
        return zoneId + "/" + group;
    }
}
