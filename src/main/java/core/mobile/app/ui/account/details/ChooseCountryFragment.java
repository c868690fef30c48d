/*
 * Lists every ISO country code by its display name, checks the code passed as an argument, and
 * reports the tapped country's code to the hosting activity.
 */
package core.mobile.app.ui.account.details;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import core.mobile.app.ui.account.FragmentArguments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The list of countries, by name, with the account's country checked; a tap chooses one.
 */
public class ChooseCountryFragment extends ListFragment {

    private static final String ARG_SELECTED_COUNTRY = "SELECTED_COUNTRY";

    public interface Callbacks {
        void onCountrySelected(String countryCode);
    }

    private final List<String> countryCodes = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));

    public static ChooseCountryFragment newInstance(String selectedCountry) {
        return FragmentArguments.withString(new ChooseCountryFragment(), ARG_SELECTED_COUNTRY, selectedCountry);
    }

    /** The country's name in the phone's language. */
    static String getCountryName(String countryCode) {
        // UserDetailsFragment uses this too, so its country row shows the same name as this list.
        return new Locale("", countryCode).getDisplayCountry();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sorting the codes by name before building the names keeps both lists in one order, so
        // onListItemClick can map a list position straight back to its code.
        countryCodes.sort(Comparator.comparing(ChooseCountryFragment::getCountryName));
        List<String> names = new ArrayList<>();
        for (String countryCode : countryCodes) {
            names.add(getCountryName(countryCode));
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when the argument is null or not in the list, which leaves no country
        // checked.
        int selected = countryCodes.indexOf(requireArguments().getString(ARG_SELECTED_COUNTRY));
        if (selected >= 0) {
            getListView().setItemChecked(selected, true);
            getListView().setSelection(selected);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        ((Callbacks) requireActivity()).onCountrySelected(countryCodes.get(position));
    }
}
