/*
 * Checks that walkthrough pages create fragments showing the expected views. Each fragment is
 * hosted in a bare FragmentActivity by show, and its views are looked up through that activity.
 */
package com.norlenex.nubo.feature.walkthrough.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norlenex.nubo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughPageTest {

    private FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when the assertions
        // run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void pageFragmentShowsTitleAndMessage() {
        // The Login and ShakeToDemo strings serve only as distinct title and message texts.
        FragmentActivity activity = show(WalkthroughPage.create(R.drawable.eagle_eye_logo, R.color.primary,
                R.string.Login, R.string.ShakeToDemo).createFragment());

        assertEquals(activity.getString(R.string.Login), ((TextView) activity.findViewById(R.id.walkthrough_title)).getText().toString());
        assertEquals(activity.getString(R.string.ShakeToDemo), ((TextView) activity.findViewById(R.id.walkthrough_message)).getText().toString());
    }

    @Test
    public void welcomePageGivesWelcomeFragment() {
        FragmentActivity activity = show(WalkthroughWelcomePage.create(R.drawable.eagle_eye_logo, R.color.primary).createFragment());

        // The welcome page is recognised by its walkthrough_welcome view, not by its text.
        assertNotNull(activity.findViewById(R.id.walkthrough_welcome));
    }
}
