/*
 * Shows the walkthrough's welcome page from a fixed layout, with no arguments or state.
 */
package app.shared.core.ui.walkthrough.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;

/**
 * The walkthrough's first page: a welcome.
 */
public class WalkthroughWelcomeFragment extends Fragment {

    /**
     * Takes no arguments; the page needs nothing passed in.
     */
    public static WalkthroughWelcomeFragment newInstance() {
        return new WalkthroughWelcomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walkthrough_welcome, container, false);
    }
}
