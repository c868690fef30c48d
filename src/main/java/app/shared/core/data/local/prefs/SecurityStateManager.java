// PLACEHOLDER for issue 7: replaced at merge
package app.shared.core.data.local.prefs;

import android.app.Activity;

public class SecurityStateManager {

    public boolean isRequired() {
        return false;
    }

    public boolean isConfirmed() {
        return true;
    }

    public void requestConfirmation(Activity activity) {
    }
}
