/*
 * Robolectric tests that drive the app against the local search server, which is started before
 * and stopped after each test; the default time zone changed by deliverAlarmAt is also put back
 * after each test. openFirstPage installs the fake YouTube package, opens VideosList and runs the
 * main looper until the list has an adapter. Tests that skip installYouTube expect error dialogs
 * and no adapter.
 */
package com.elvafen.iftarrecipes;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvafen.iftarrecipes.activities.MainActivity;
import com.elvafen.iftarrecipes.activities.VideosList;
import com.elvafen.iftarrecipes.activities.YouTubeActivity;
import com.elvafen.iftarrecipes.entities.VideoItem;
import com.elvafen.iftarrecipes.service.AlarmReceiver;
import com.elvafen.iftarrecipes.stubs.YouTubeSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.elvafen.iftarrecipes.Start.installYouTube;
import static com.elvafen.iftarrecipes.Start.startServer;
import static com.elvafen.iftarrecipes.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Read when JUnit creates the instance for a test, before deliverAlarmAt changes it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private YouTubeSearchServer server;
    private VideosList videosList;
    private ListView listView;

    @Before
    public void startSearchServer() throws Exception {
        // startServer also sets youtube.api.url, which AppController's rewriter reads per request,
        // so the app's searches reach this test's server.
        server = startServer();
    }

    @After
    public void stopSearchServerAndRestoreTimeZone() {
        server.stop();
        TimeZone.setDefault(defaultZone);
    }

    private void open() {
        videosList = Robolectric.setupActivity(VideosList.class);
        listView = (ListView) videosList.findViewById(R.id.listYoutubeVideos);
    }

    private void openFirstPage() throws Exception {
        installYouTube();
        open();
        // Volley delivers responses through the main looper, so waitFor's idling is what lets them
        // reach the list.
        waitFor(() -> listView.getAdapter() != null);
    }

    private String title(int row) {
        return ((VideoItem) listView.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void mainActivitySchedulesAlarmAndOpensVideosList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(VideosList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The alarm's operation is the PendingIntent from getBroadcast, and its saved intent names
        // the receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firstPageShowsTwentyVideosInCatalogueOrder() throws Exception {
        openFirstPage();
        assertEquals(20, listView.getAdapter().getCount());
        assertEquals("Chicken Patties Iftar", title(19));
        // findViewById on the list returns the first matching view in the tree, which is row 0's
        // title.
        assertEquals("Chicken Pakora Iftar in Urdu", ((TextView) listView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void drawingRowBeforeLastAppendsNextPageOnceAndLeavesNoDialogShowing() throws Exception {
        openFirstPage();
        // Drawn twice before page 2 arrives, then row 20, before last on the last page.
        listView.getAdapter().getView(18, null, listView);
        // Both draws of row 18 and the draw of row 20 must leave the count at 22, so page 2 is
        // appended once and nothing comes after it.
        listView.getAdapter().getView(18, null, listView);
        waitFor(() -> listView.getAdapter().getCount() == 22);
        listView.getAdapter().getView(20, null, listView);
        // Half a second more of looper work gives any extra request time to come back before the
        // final count.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(22, listView.getAdapter().getCount());
        assertEquals("Gol Gappay Iftar", title(20));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void youTubeMissingShowsErrorDialogs() {
        open();
        // The stub service check finds no YouTube package, so the single dialog is an error, not a
        // progress dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(listView.getAdapter());
        // YouTubeActivity's initialize fails the same way, and onInitializationFailure shows
        // getErrorDialog's dialog, the second one.
        Robolectric.buildActivity(YouTubeActivity.class, new Intent().putExtra("KEY_VIDEO_ID", "Pj6wE4aXt4M")).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failedRequestLeavesNoProgressDialogShowing() throws Exception {
        // With the server stopped, the app's request is refused, so the latest dialog must close
        // on the error path.
        server.stop();
        installYouTube();
        open();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappedRowPlaysInYouTubeActivity() throws Exception {
        openFirstPage();
        // Row 3 of the first page holds Pj6wE4aXt4M, the id the started intent must carry.
        listView.performItemClick(listView.getChildAt(3), 3, 3);
        Intent started = shadowOf(videosList).getNextStartedActivity();
        assertEquals("Pj6wE4aXt4M", started.getStringExtra("KEY_VIDEO_ID"));
        // The intent carries the extra on; with the package installed, the stub player's
        // initialize adds a TextView as child 0, and loadVideo writes the id into it.
        YouTubeActivity player = Robolectric.buildActivity(YouTubeActivity.class, started).setup().get();
        ViewGroup playerView = (ViewGroup) player.findViewById(R.id.youtube_view);
        assertEquals("Playing video Pj6wE4aXt4M", ((TextView) playerView.getChildAt(0)).getText().toString());
    }

    @Test
    public void toolbarIconAndHomeItemLeaveVideosList() {
        open();
        videosList.findViewById(R.id.toolbar_icon).performClick();
        assertTrue(videosList.isFinishing());
        open();
        videosList.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(videosList.isFinishing());
    }

    /** Delivers the alarm in a time zone where it is now the given local hour. */
    private ShadowNotificationManager deliverAlarmAt(int hour) {
        // The offset is the wanted hour minus the UTC hour now: at 09 UTC, hour 15 gives 6 ×
        // 3600000 = 21600000 ms, so local clocks read 15.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "test"));
        Context context = RuntimeEnvironment.getApplication();
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
        return shadowOf(context.getSystemService(NotificationManager.class));
    }

    @Test
    public void alarmPostsWeekdayNotificationFromOnePm() {
        assertEquals(0, deliverAlarmAt(12).getAllNotifications().size());
        ShadowNotificationManager notifications = deliverAlarmAt(15);
        // Both calls share one NotificationManager, so a count of 1 also shows that the 12 o'clock
        // delivery posted nothing.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getNotification(1);
        // Sunday, Tuesday, Thursday and Saturday promote the bayans, the other days the dars.
        boolean bayanDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 2 == 1;
        assertEquals(bayanDay ? "Tariq Jameel Bayan" : "Dars E Masnavi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://play.google.com/store/apps/details?id=com.example." + (bayanDay ? "bayanapp" : "darsapp"),
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
