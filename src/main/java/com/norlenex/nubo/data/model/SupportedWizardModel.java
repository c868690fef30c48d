/*
 * Travels between screens as a Parcelable: writeToParcel writes the type and then the details, and
 * CREATOR reads them back in that same order; each Detail writes its name and then its model ids
 * the same way. Reads and writes must keep matching order and types, or the fields after the first
 * mismatch come back wrong.
 */
package com.norlenex.nubo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A kind of camera that the account may add with the wizard, as the cloud gives it: its type
 * ("PlugNPlay" or "Nubo") and, by brand, the ids of its models (the cloud's device types).
 */
public class SupportedWizardModel implements Parcelable {
    public static final Creator<SupportedWizardModel> CREATOR = new Creator<SupportedWizardModel>() {
        @Override
        public SupportedWizardModel createFromParcel(Parcel in) {
            SupportedWizardModel model = new SupportedWizardModel();
            model.type = in.readString();
            // Uses Detail.CREATOR, so each detail is rebuilt through its own read order.
            model.details = in.createTypedArrayList(Detail.CREATOR);
            return model;
        }

        @Override
        public SupportedWizardModel[] newArray(int size) {
            return new SupportedWizardModel[size];
        }
    };

    private String type;
    /**
     * Defaults to an empty list, so an instance whose details were never set gives an empty list
     * rather than null.
     */
    private List<Detail> details = new ArrayList<>();

    public String getType() {
        return type;
    }

    public List<Detail> getDetails() {
        return details;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeTypedList(details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A brand and the ids of its models. */
    public static class Detail implements Parcelable {
        public static final Creator<Detail> CREATOR = new Creator<Detail>() {
            @Override
            public Detail createFromParcel(Parcel in) {
                Detail detail = new Detail();
                detail.name = in.readString();
                detail.modelIds = in.createIntArray();
                return detail;
            }

            @Override
            public Detail[] newArray(int size) {
                return new Detail[size];
            }
        };

        private String name;
        /**
         * Empty by default, so a Detail made with the constructor returns a zero-length array
         * rather than null.
         */
        private int[] modelIds = new int[0];

        public String getName() {
            return name;
        }

        public int[] getModelIds() {
            return modelIds;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name);
            out.writeIntArray(modelIds);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
