/*
 * Shows one walkthrough page built from a parcelable WalkthroughPage. newInstance packs the page
 * into the arguments, and onCreateView unpacks it and sets the image, overlay colour, title and
 * message from its resource ids.
 */
package app.shared.core.ui.walkthrough.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.walkthrough.page.WalkthroughPage;

/**
 * One walkthrough page: its image under its overlay colour, with its title and message.
 */
public class WalkthroughPageFragment extends Fragment {

    /**
     * The arguments key under which newInstance stores the page and onCreateView reads it.
     */
    private static final String ARG_PAGE = "page";

    public static WalkthroughPageFragment newInstance(WalkthroughPage page) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAGE, page);
        WalkthroughPageFragment fragment = new WalkthroughPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough_page, container, false);
        // requireArguments throws when the fragment was made without newInstance.
        WalkthroughPage page = requireArguments().getParcelable(ARG_PAGE);
        ((ImageView) view.findViewById(R.id.walkthrough_image)).setImageResource(page.getImageResId());
        // The page holds a colour resource id, not a colour, so the id is resolved through
        // ContextCompat against this fragment's context before it is used as the background.
        view.findViewById(R.id.walkthrough_overlay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), page.getOverlayColorId()));
        ((TextView) view.findViewById(R.id.walkthrough_title)).setText(page.getTitleStringId());
        ((TextView) view.findViewById(R.id.walkthrough_message)).setText(page.getMessageStringId());
        return view;
    }
}
