/*
 * Matches the typed text, trimmed and case-insensitively, against three fixed addresses when the
 * keyboard's search action fires, and hands the first match, holding only the requested fields, or
 * an error status to the listener. A blank query always gives the error, and setText needs
 * onCreateView to have run first.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Places SDK's AutocompleteSupportFragment (Google's places client library
 * answers from Google's servers): a search field. The search (the keyboard's search action)
 * answers from the places this stand-in holds: the first whose address holds the typed text is
 * selected, with the fields the app asked for; when none does, the listener gets an error.
 */
public class AutocompleteSupportFragment extends Fragment {

    private static final List<Place> PLACES = Arrays.asList(
            new Place("Dam, Amsterdam, Netherlands", new LatLng(52.3731, 4.8926)),
            new Place("Domplein, Utrecht, Netherlands", new LatLng(52.0907, 5.1216)),
            new Place("Grote Markt, Groningen, Netherlands", new LatLng(53.2187, 6.5679)));

    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;
    private EditText searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchInput = new EditText(inflater.getContext());
        searchInput.setHint("Search");
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            return true;
        });
        return searchInput;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        searchInput.setText(text);
    }

    private void search(String text) {
        if (!Places.isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        String query = text.trim().toLowerCase(Locale.ROOT);
        for (Place place : PLACES) {
            if (!query.isEmpty() && place.getAddress().toLowerCase(Locale.ROOT).contains(query)) {
                listener.onPlaceSelected(new Place(
                        placeFields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                        placeFields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null));
                return;
            }
        }
        listener.onError(new Status(CommonStatusCodes.ERROR, "No place matches \"" + text + "\""));
    }
}
