/*
 * Shows the account's e-mail address and country. The view starts with the country passed as an
 * argument, and the profile fetched from the cloud then replaces both fields. A tap on the country
 * hands the current code to the hosting activity, which passes the chosen one back through
 * setCountryCode; that shows it at once and saves it to the cloud. Every cloud call goes into one
 * CompositeDisposable, which is cleared with the view, and results are handled on the main thread.
 */
package core.mobile.app.ui.account.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.mobile.sdk.core.remote.api.profile.UserProfile;
import app.shared.core.common.logging.Logger2;
import app.shared.core.util.ToastUtil;
import core.mobile.app.ui.account.FragmentArguments;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Shows the account's details from the cloud: its e-mail address and its country. A tap on the
 * country asks for another; the one chosen is kept on the cloud.
 */
public class UserDetailsFragment extends Fragment {

    private static final String TAG = "UserDetailsFragment";
    private static final String ARG_COUNTRY_CODE = "COUNTRY_CODE";

    public interface Callbacks {
        void onChooseCountryClicked(String countryCode);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextView emailText;
    private TextView countryText;
    /**
     * The code last shown, whether it came from the argument, the profile or setCountryCode; a tap
     * on the country row sends this value, so it may be null or empty.
     */
    private String countryCode;

    /** @param countryCode the country to show until the cloud's details come, or null */
    public static UserDetailsFragment newInstance(String countryCode) {
        return FragmentArguments.withString(new UserDetailsFragment(), ARG_COUNTRY_CODE, countryCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);
        emailText = view.findViewById(R.id.user_details_email);
        countryText = view.findViewById(R.id.user_details_country);
        // The lambda reads the field at tap time, so it sends whatever showCountry last stored,
        // not the argument.
        countryText.setOnClickListener(row -> ((Callbacks) requireActivity()).onChooseCountryClicked(countryCode));
        showCountry(requireArguments().getString(ARG_COUNTRY_CODE));
        disposables.add(M2Application.getApiComponent().getProfileApi().getProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProfile, this::onError));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing the pending calls here keeps their callbacks from touching the views of a
        // destroyed layout.
        disposables.clear();
        super.onDestroyView();
    }

    /** Shows the country and keeps it on the cloud. */
    public void setCountryCode(String countryCode) {
        // The country is shown before the save finishes; a failed save only logs and toasts, so
        // the new country stays on screen.
        showCountry(countryCode);
        disposables.add(M2Application.getApiComponent().getProfileApi().setCountry(countryCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Logger2.info(TAG, "setCountryCode()::Saved " + countryCode), this::onError));
    }

    private void showProfile(UserProfile profile) {
        emailText.setText(profile.getEmail());
        showCountry(profile.getCountry());
    }

    private void showCountry(String countryCode) {
        this.countryCode = countryCode;
        countryText.setText(TextUtils.isEmpty(countryCode)
                ? getString(R.string.AccountChooseCountry)
                : ChooseCountryFragment.getCountryName(countryCode));
    }

    private void onError(Throwable error) {
        Logger2.error(TAG, "Cloud call failed", error);
        ToastUtil.show(requireContext(), getString(R.string.SomethingWentWrong), ToastUtil.Duration.Short);
    }
}
