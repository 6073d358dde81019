/*
 * start runs the app as AppTest does but only prints what it gets. It starts the server, installs
 * the YouTube package, follows MainActivity's intent to VideosList and prints the titles of the
 * rows. The static helpers, shared with AppTest, are called in this order: startServer before any
 * request, installYouTube before an activity checks the player service, and waitFor after an
 * action whose result arrives on the main looper.
 */
package com.elvafen.iftarrecipes;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvafen.iftarrecipes.activities.MainActivity;
import com.elvafen.iftarrecipes.activities.VideosList;
import com.elvafen.iftarrecipes.entities.VideoItem;
import com.elvafen.iftarrecipes.stubs.YouTubeSearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the search server and prints what the video list shows (README: Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        YouTubeSearchServer server = startServer();
        installYouTube();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric records rather than launches the intent, so it is passed to buildActivity to
        // open VideosList as MainActivity asked.
        VideosList videosList = Robolectric.buildActivity(VideosList.class, next).setup().get();
        final ListView listView = (ListView) videosList.findViewById(R.id.listYoutubeVideos);
        waitFor(() -> listView.getAdapter() != null);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println(((VideoItem) adapter.getItem(i)).getTitle());
        }
        System.out.println(adapter.getCount() + " rows");
        server.stop();
    }

    public static YouTubeSearchServer startServer() throws Exception {
        YouTubeSearchServer server = new YouTubeSearchServer(Start.class.getResourceAsStream("/catalogue.tsv"));
        System.setProperty("youtube.api.url", server.url());
        return server;
    }

    public static void installYouTube() {
        PackageInfo youTube = new PackageInfo();
        // Only the package name matters: the stub's isYouTubeApiServiceAvailable looks up that
        // name.
        youTube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            // idle runs the tasks posted to the main looper, where Volley delivers responses; the
            // sleep gives the network thread time between checks.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
