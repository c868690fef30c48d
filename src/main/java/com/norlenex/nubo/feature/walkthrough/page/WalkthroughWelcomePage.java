/*
 * A walkthrough page for the welcome screen that keeps only an image and an overlay color id; its
 * fragment is created without receiving the page.
 */
package com.norlenex.nubo.feature.walkthrough.page;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import app.shared.core.ui.walkthrough.pages.WalkthroughWelcomeFragment;

public class WalkthroughWelcomePage extends WalkthroughPage {

    public static WalkthroughWelcomePage create(
            @DrawableRes int imageResId,
            @ColorRes int backgroundColorId) {
        return new WalkthroughWelcomePage(imageResId, backgroundColorId);
    }

    @Override
    public Fragment createFragment() {
        return WalkthroughWelcomeFragment.newInstance();
    }

    /**
     * Title and message ids are never set here, so their getters return 0.
     */
    private WalkthroughWelcomePage(@DrawableRes int imageResId, @ColorRes int overlayColorId) {
        this.imageResId = imageResId;
        this.overlayColorId = overlayColorId;
    }
}
