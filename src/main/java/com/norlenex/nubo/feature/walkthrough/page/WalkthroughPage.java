/*
 * Describes one walkthrough screen as four Android resource ids: an image, an overlay color, a
 * title and a message. It can be written to and rebuilt from a Parcel. Pages are built either
 * through the static create factory or, by subclasses, through the public no-argument constructor
 * plus the two public fields. createFragment turns a page into the Fragment that shows it.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.norlenex.nubo.feature.walkthrough.page;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.shared.core.ui.walkthrough.pages.WalkthroughPageFragment;

public class WalkthroughPage implements Parcelable {

    /**
     * Rebuilds a page from a Parcel by delegating to the private constructor that reads the four
     * ints back.
     */
    public static final Creator<WalkthroughPage> CREATOR = new Creator<WalkthroughPage>() {
        @Override
        public WalkthroughPage createFromParcel(Parcel source) {
            return new WalkthroughPage(source);
        }

        @Override
        public WalkthroughPage[] newArray(int size) {
            return new WalkthroughPage[size];
        }
    };
    // Set directly by subclasses
    @DrawableRes
    public int imageResId;
    @ColorRes
    public int overlayColorId;
    @StringRes
    private int titleStringId;
    @StringRes
    private int messageStringId;

    public static WalkthroughPage create(
            @DrawableRes int imageResId,
            @ColorRes int overlayColorId,
            @StringRes int titleStringId,
            @StringRes int messageStringId) {
        return new WalkthroughPage(imageResId, overlayColorId, titleStringId, messageStringId);
    }

    /**
     * Hands this page itself to the fragment factory; subclasses override this to supply a
     * different fragment.
     */
    public Fragment createFragment() {
        return WalkthroughPageFragment.newInstance(this);
    }

    @DrawableRes
    public int getImageResId() {
        return imageResId;
    }

    @StringRes
    public int getMessageStringId() {
        return messageStringId;
    }

    @ColorRes
    public int getOverlayColorId() {
        return overlayColorId;
    }

    @StringRes
    public int getTitleStringId() {
        return titleStringId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only plain ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is image, overlay, title, message, and the Parcel constructor reads in exactly
        // this order; reordering either side would silently swap ids.
        dest.writeInt(imageResId);
        dest.writeInt(overlayColorId);
        dest.writeInt(titleStringId);
        dest.writeInt(messageStringId);
    }

    private WalkthroughPage(@DrawableRes int imageResId, @ColorRes int overlayColorId,
                            @StringRes int titleStringId, @StringRes int messageStringId) {
        this.imageResId = imageResId;
        this.overlayColorId = overlayColorId;
        this.titleStringId = titleStringId;
        this.messageStringId = messageStringId;
    }

    /**
     * Leaves every id at 0 so subclasses can fill in the public fields themselves.
     */
    public WalkthroughPage() {

    }

    private WalkthroughPage(Parcel in) {
        this.imageResId = in.readInt();
        this.overlayColorId = in.readInt();
        this.titleStringId = in.readInt();
        this.messageStringId = in.readInt();
    }
}
