/*
 * Lists the SupportAccessDurations strings once the view exists and reports a tap on one of them
 * to the hosting activity through Callbacks.
 */
package core.mobile.app.ui.account.support;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.norlenex.nubo.R;

/**
 * The choice of how long the helpdesk may enter the account: 0 until the access is turned off,
 * then 4, 12, 24 and 48 hours.
 */
public class AllowSupportAccessFragment extends ListFragment {

    public interface Callbacks {
        void onDurationSelected(Integer duration);
    }

    public static AllowSupportAccessFragment newInstance() {
        return new AllowSupportAccessFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.SupportAccessDurations)));
    }

    /**
     * The list position itself is handed on as the duration, not an hour count, so the array's
     * order fixes the meaning: the account settings test taps position 1 and expects access to end
     * four hours later.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        ((Callbacks) requireActivity()).onDurationSelected(position);
    }
}
