/*
 * Carries a brand name and its model names between Android components as a Parcel. The name is
 * written before the list, and CREATOR reads them back in that same order into the constructor.
 */
package com.norlenex.nubo.feature.setup.cloud_camera.supported_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A brand and the names of its models, as the wizard lists them.
 */
public class DisplayCameraModel implements Parcelable {
    public static final Creator<DisplayCameraModel> CREATOR = new Creator<DisplayCameraModel>() {
        @Override
        public DisplayCameraModel createFromParcel(Parcel in) {
            // createStringArrayList reads what writeStringList wrote and always returns an
            // ArrayList, whatever List type was written.
            return new DisplayCameraModel(in.readString(), in.createStringArrayList());
        }

        @Override
        public DisplayCameraModel[] newArray(int size) {
            return new DisplayCameraModel[size];
        }
    };

    private final String name;
    private final List<String> models;

    public DisplayCameraModel(String name, List<String> models) {
        this.name = name;
        this.models = models;
    }

    public String getName() {
        return name;
    }

    public List<String> getModels() {
        return models;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        // Must stay after the name to match the read order in CREATOR.
        out.writeStringList(models);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
