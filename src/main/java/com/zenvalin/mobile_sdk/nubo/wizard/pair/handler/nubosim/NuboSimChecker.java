package com.zenvalin.mobile_sdk.nubo.wizard.pair.handler.nubosim;

import androidx.annotation.NonNull;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.AccessPointName;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Carrier;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Mobile;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.Range;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Checks if a given mobile (sim card) belongs to Nubo or not.
 *
 * We consider it a Nubo-Sim if the IMSI falls within one of the ranges of the auto confirm access
 * point names of the carriers, or within one of the predefined ranges.
 */
public class NuboSimChecker {

    private static final String TAG = "CheckNuboSimTask";

    /**
     * Inclusive 15-digit bounds; both 240075800000000 and 240075899999999 match.
     */
    private static final Range PREDEFINED_RANGE_1 = new Range("240075800000000", "240075899999999");
    private static final Range PREDEFINED_RANGE_2 = new Range("248030000000000", "248030999999999");

    private String _imsi;
    private ArrayList<Range> _ranges;
    private Carrier[] _carriers;

    /**
     * Constructor.
     *
     * @param mobile The mobile information of the camera.
     * @param carriers List of carriers.
     */
    public NuboSimChecker(@NonNull final Mobile mobile, @NonNull final Carrier[] carriers) {
        super();

        // The IMSI is read once here, so later changes to the Mobile are not seen.
        _imsi = mobile.getImsi();
        _carriers = carriers;
    }

    private boolean checkImsiWithRanges() {
        if (_imsi == null) {
            return false;
        }

        // Requires processRanges to have run, otherwise _ranges is null.
        for (Range range : _ranges) {
            final boolean isNuboSim = isNuboSim(_imsi, range);

            if (isNuboSim) {
                return true;
            }
        }

        return false;
    }

    private boolean isNuboSim(@NonNull final String mobileImsi, @NonNull final Range range) {
        try {

            // BigInteger compares digit strings of any length numerically without overflow.
            final BigInteger mobile = new BigInteger(mobileImsi);
            final BigInteger rangeStart = new BigInteger(range.getStart());
            final BigInteger rangeEnd = new BigInteger(range.getEnd());

            return (rangeStart.compareTo(mobile) <= 0 && rangeEnd.compareTo(mobile) >= 0);

        } catch (NumberFormatException e) {
            // A non-numeric IMSI or bound only rules out this range; the loop checks the others.
            Log.e(TAG, "isNuboSim: ", e);

            return false;
        }
    }

    private void processRanges() {
        // Rebuilt on every check, so repeated calls do not accumulate ranges.
        _ranges = new ArrayList<>();

        for (Carrier carrier : _carriers) {
            // Null carriers or carriers without access point names are skipped.
            if (carrier == null || carrier.getAccessPointNames() == null) {
                continue;
            }

            for (AccessPointName accessPointName : carrier.getAccessPointNames()) {
                // Take only those access point names with auto confirm
                if (accessPointName == null
                        || !accessPointName.isAutoConfirm()
                        || accessPointName.getRangeArray() == null) {
                    continue;
                }

                Collections.addAll(_ranges, accessPointName.getRangeArray());
            }
        }

        /*
         * The predefined ranges are always added.
         */
        _ranges.add(PREDEFINED_RANGE_1);
        _ranges.add(PREDEFINED_RANGE_2);
    }

    /**
     * Checks if a given mobile (sim card) belongs to Nubo or not.
     *
     * @return {@code true} if the sim (represented by its IMSI) falls within one of the ranges of
     * accepted IMSI.
     */
    public Boolean check() {
        processRanges();

        final boolean isNuboSim = checkImsiWithRanges();

        Log.d(TAG, "check: " + isNuboSim);

        return isNuboSim;
    }

}
