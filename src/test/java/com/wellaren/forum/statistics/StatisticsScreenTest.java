/*
 * Tests the statistics screen against the local forum server that the base class starts: each test
 * opens the screen for module 1 and waits until the progress view is gone, then checks the card's
 * rows, the empty view or a toast. The first test seeds sessions and hides a figure, the second
 * switches statistics off, refreshes, reloads and stops the server, and the third fills a card by
 * hand to check shortening and taps.
 */
package com.wellaren.forum.statistics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.truckers.audio.podcasts.R;
import com.wellaren.ForumAppTestBase;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticsRow;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StatisticsScreenTest extends ForumAppTestBase {

    private ForumStatisticsActivity open() {
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // The progress view going away marks the end of the first load.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void showsOneGroupedRowPerFigureTheForumReports() {
        // Each added session has lastSeen set to now and no memberId, so the server counts it as
        // online and also as a guest.
        for (int i = 0; i < 1000; i++) {
            ForumServer.Session guest = new ForumServer.Session();
            guest.cookie = "guest-" + i;
            guest.lastSeen = System.currentTimeMillis();
            server.data.sessions.add(guest);
        }
        // A hidden figure is left out of the server's answer, so the expected list holds five rows
        // and none for active members.
        server.data.statistics.hidden.add("activeMembers");
        ForumStatisticsActivity activity = open();
        // Online: RoadKing, the data file's guest, the guest session the screen opened, and the 1,000 added.
        assertEquals(asList("Threads=2", "Posts=3", "Members=3", "Online=1,003", "Guests online=1,002"),
                values(activity.findViewById(R.id.card_statistics_stats)));
        // texts() reads the header title first, so the list starts with the card title before the
        // row labels.
        assertEquals(asList("Statistics", "Threads", "Posts", "Members", "Online", "Guests online"),
                texts(activity.findViewById(R.id.card_statistics_stats)));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void errorAnswerAndUnreachableForumShowTheEmptyViewAndRefreshOr111Reload() throws Exception {
        // Disabled statistics make the server answer 403 with its disabledMessage, which is
        // expected to show as a toast over the empty view.
        server.data.statistics.enabled = false;
        ForumStatisticsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Statistics are switched off on this forum.", ShadowToast.getTextOfLatestToast());

        server.data.statistics.enabled = true;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object running = task(activity, "statisticsTask");
        // A second tap while the first load runs must keep the same task object rather than start
        // another load.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame(running, task(activity, "statisticsTask"));
        waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        server.stop();
        // Request code 111 must start a new task; with the server stopped that load fails, so the
        // empty view returns.
        fragment(activity).onActivityResult(111, 0, null);
        assertNotSame(running, task(activity, "statisticsTask"));
        waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void rowTapToastsTheFullValueAndValuesOver20CharactersAreShortened() {
        ForumStatisticsActivity activity = open();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) fragment(activity);
        // Two hand-made rows test the cut at its edge: 20 characters stay whole, while 21 become
        // the first 19 followed by "...".
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
        card.rows = asList(row("Twenty", "12345678901234567890"), row("Longer", "123456789012345678901"));
        // init() collects the header and rows through the card's hooks, so it has to run before
        // replaceCard renders the card.
        card.init();
        CardViewNative view = activity.findViewById(R.id.card_statistics_stats);
        view.replaceCard(card);
        assertEquals(asList("Twenty=12345678901234567890", "Longer=1234567890123456789..."), values(view));
        row(view, "Longer").performClick();
        // The toast shows the full 21-character value, not the shortened text in the row.
        assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
    }

    private static StatisticsRow row(String label, String value) {
        StatisticsRow row = new StatisticsRow();
        row.label = label;
        row.value = value;
        return row;
    }
}
