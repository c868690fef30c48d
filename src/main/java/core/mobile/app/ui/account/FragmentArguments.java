package core.mobile.app.ui.account;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Hands the account screens' fragments their one text argument.
 */
public final class FragmentArguments {

    private FragmentArguments() {
    }

    public static <T extends Fragment> T withString(T fragment, String key, String value) {
        Bundle args = new Bundle();
        args.putString(key, value);
        fragment.setArguments(args);
        return fragment;
    }
}
