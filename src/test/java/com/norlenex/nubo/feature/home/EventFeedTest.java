package com.norlenex.nubo.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.norlenex.nubo.R;
import com.norlenex.nubo.data.model.events.CameraEvent;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.timeline.TimelineActivity;
import com.norlenex.nubo.start.SignIn;
import com.norlenex.nubo.start.Ui;

import app.data.event.bus.Bus;
import app.data.model.NotificationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/** The home screen's event feed (tab 1): the events of the zone's cameras, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class EventFeedTest extends WithHomeScreen {

    /**
     * The feed as shown for the demo zone, each row being the camera name and the event type, in
     * display order.
     */
    private static final List<String> ALL = Arrays.asList(
            "Front door: Motion", "Front door: Sound", "Garden: Doorbell ring", "Garden: Motion");

    private HomeActivity home;
    private RecyclerView events;

    /**
     * The list is looked up only after the looper runs, because the page re-attaches; a reference
     * taken earlier would point at the old list.
     */
    private void openFeed() throws Exception {
        home = openHome();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(HomeActivity.TAB_FEED);
        // The page shown re-attaches itself (a posted transaction): its list and its download
        // receiver are those after it.
        ShadowLooper.idleMainLooper();
        events = home.findViewById(R.id.recycler_view);
        Ui.waitUntil(() -> feed().equals(ALL));
    }

    @Test
    public void tapOpensTimelineAtTheEvent() throws Exception {
        openFeed();
        events.getChildAt(0).performClick();

        Intent timeline = Ui.waitForStartedActivity();
        JsonObject event = demo.cameras.get(0).getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertTrue(extras(timeline).containsAll(Arrays.asList(
                event.get("cameraId").getAsLong(), event.get("timestamp").getAsLong())));
    }

    /**
     * Choosing Garden leaves its two events and marks the filter icon active. Unchoosing it and
     * choosing Motion leaves the Motion events of both cameras.
     */
    @Test
    public void filterByCameraAndByType() throws Exception {
        openFeed();
        home.findViewById(R.id.ic_feed_filter).performClick();
        // Lets the filter panel finish showing before its choices are read.
        ShadowLooper.idleMainLooper();

        choice(R.id.filter_cameras_container, "Garden").performClick();
        Ui.waitUntil(() -> feed().equals(Arrays.asList("Garden: Doorbell ring", "Garden: Motion")));
        assertTrue(home.findViewById(R.id.ic_feed_filter).isActivated());

        choice(R.id.filter_cameras_container, "Garden").performClick();
        choice(R.id.filter_types_container, "Motion").performClick();
        Ui.waitUntil(() -> feed().equals(Arrays.asList("Front door: Motion", "Garden: Motion")));
    }

    @Test
    public void searchNarrowsTheFeed() throws Exception {
        // The lowercase query matches the "Sound" row.
        openFeed();
        EditText search = home.findViewById(R.id.view_search);
        search.setText("sound");
        Ui.waitUntil(() -> feed().equals(Arrays.asList("Front door: Sound")));
        // The feed page outlives the screen (HomeActivity's pages are static), and so would the query.
        search.setText("");
    }

    @Test
    public void clipDownloadFromTheMenuShowsItsProgress() throws Exception {
        openFeed();
        events.getChildAt(2).findViewById(R.id.event_menu_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.event_menu_download).performClick();

        long eventId = demo.cameras.get(1).getAsJsonArray("events").get(0).getAsJsonObject().get("id").getAsLong();
        TextView progress = home.findViewById(R.id.download_progress_text);
        Ui.waitUntil(() -> progress.isShown() && progress.getText().toString().contains("100%"));
        assertTrue(standIns.cloud.requests.contains("GET /rest/v2.2/events/" + eventId + "/clip"));
    }

    @Test
    public void clipThatCannotBeHadShowsTheSaveError() throws Exception {
        openFeed();
        events.getChildAt(0).findViewById(R.id.event_menu_view).performClick();
        demo.cameras.get(0).getAsJsonArray("events").remove(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.event_menu_download).performClick();

        String title = home.getString(R.string.UnableToSaveVideo);
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString()));
    }

    private List<String> feed() {
        return rows(events, R.id.event_camera_text, R.id.event_type_text);
    }

    /**
     * Expects every child of the container to be a `CheckBox`; a label with no match fails the
     * test.
     */
    private View choice(int containerId, String label) {
        ViewGroup choices = home.findViewById(containerId);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((CheckBox) choices.getChildAt(i)).getText().toString().equals(label)) {
                return choices.getChildAt(i);
            }
        }
        throw new AssertionError("No choice " + label);
    }

    @Test
    public void notificationOfAnEventOpensItOrShowsThatItIsGone() throws Exception {
        openFeed();
        // A notification carries only the event's id.
        CameraEvent notified = new CameraEvent(demo.cameras.get(0).getAsJsonArray("events").get(0)
                .getAsJsonObject().get("id").getAsLong(), 0, null, 0);
        Bus.BUS.postSticky(new NotificationEvent(notified, NotificationEvent.PLAY));
        assertEquals(TimelineActivity.class.getName(), Ui.waitForStartedActivity().getComponent().getClassName());

        demo.cameras.get(0).getAsJsonArray("events").remove(0);
        Bus.BUS.postSticky(new NotificationEvent(notified, NotificationEvent.PLAY));
        String title = home.getString(R.string.EventRecordingUnavailable);
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void feedTabShownOnReturnToTheScreenListensForDownloadsOnce() throws Exception {
        home = openHome();
        homeScreen().pause().stop();
        homeScreen().newIntent(HomeActivity.createIntent(home, HomeActivity.TAB_FEED)).restart().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, downloadReceivers());
    }

    /**
     * Counts the application's registered receivers whose filter has the download-status action.
     */
    private static long downloadReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction("Download Status Listener")).count();
    }

    @Test
    public void notificationEventIsPlayed() throws Exception {
        long zoneId = demo.zones.get(0).get("id").getAsLong();
        long cameraId = demo.cameras.get(0).get("id").getAsLong();
        CameraEvent event = new CameraEvent(1, cameraId, "motion", 1_700_000_000_000L);

        openHome(HomeActivity.createEventZoneIntent(SignIn.demo(), HomeActivity.TAB_FEED, event, true, zoneId, "Home"));

        Intent timeline = Ui.waitForStartedActivity();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertTrue(extras(timeline).containsAll(Arrays.asList(cameraId, 1_700_000_000_000L)));
    }
}
