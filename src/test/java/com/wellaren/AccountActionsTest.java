/*
 * Robolectric tests of what the account screen's taps and menu items do. They check which screen
 * each row starts, with which extras and request codes, and how the search item is shown and
 * coloured. They also check how refresh and result 111 reload the cards, and how sign-out asks
 * before ending the member's session. They use ForumAppTestBase's app, test server and helpers,
 * and start and card from AccountScreenTest.
 */
package com.wellaren;

import static com.wellaren.AccountScreenTest.card;
import static com.wellaren.AccountScreenTest.start;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.truckers.audio.podcasts.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountActionsTest extends ForumAppTestBase {

    /**
     * Clicks the labelled row and returns the intent it started, or null; getNextStartedActivity
     * also removes it from the queue, so each tap's intent is read once.
     */
    private Intent tap(MainActivity activity, int card, String label) {
        row(card(activity, card), label).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Before Android 7 every target must start a screen from outside an activity in a new task. */
    private void strictNewTaskRule() {
        // Changes the app's info in place, so it applies to every start made after the call in
        // this test.
        app.getApplicationInfo().targetSdkVersion = 23;
    }

    /**
     * Filled by assertStarts; rowTapsStartTheirScreens builds every entry at its end.
     */
    private final List<Intent> started = new ArrayList<>();

    /** Checks the started screen and its module id; the screen is started at the test's end. */
    private Intent assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // 0 is getLongExtra's default, so an intent without the extra fails here.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        started.add(intent);
        return intent;
    }

    @Test
    public void searchShowsForSignedInOrGuestSearchWithContrastIconsAndSubmitStartsSearch() {
        // A guest on the server's default config gets no search item.
        assertFalse(menu(start()).findItem(R.id.menu_search).isVisible());

        storeCookie("s-roadking");
        // #FFEB3B gives luminance (0.299·255 + 0.587·235 + 0.114·59)/255 ≈ 0.87 > 0.5, so
        // getContrastColor picks black and the black search icon is expected.
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        MenuItem lightBar = menu(start()).findItem(R.id.menu_search);
        assertTrue(lightBar.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(lightBar.getIcon()).getCreatedFromResId());

        // #1565C0 gives (0.299·21 + 0.587·101 + 0.114·192)/255 ≈ 0.34, under 0.5, so search and
        // refresh use white icons.
        app.configManager.config.ActionBarBgColor = "#1565C0";
        MainActivity activity = start();
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        // Applied before the query is submitted below, so the search screen is started under it;
        // passing true to setQuery submits the query.
        strictNewTaskRule();
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        ((SearchView) search.getActionView()).setQuery("diesel", true);
        Intent intent = assertStarts(ForumSearchActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("diesel", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void rowTapsStartTheirScreens() throws Exception {
        // Makes a start throw when no activity in the manifest matches, so every target must be
        // declared.
        shadowOf(app).checkActivities(true);
        strictNewTaskRule();
        // Lets a guest see People, so the forum card's People row can be tapped before signing in.
        server.data.config.addProperty("allowGuestMembers", "1");
        MainActivity guest = start();
        row(card(guest, R.id.card_account), "Sign in").performClick();
        // Sign in starts for a result, so its intent is read with the request code instead of
        // through tap.
        ShadowActivity.IntentForResult signIn = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(3, signIn.requestCode);
        assertStarts(ForumSignInActivity.class, signIn.intent);
        row(card(guest, R.id.card_account), "Sign up").performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(7, signUp.requestCode);
        assertStarts(ForumSignUpActivity.class, signUp.intent);
        assertStarts(ForumPeopleActivity.class, tap(guest, R.id.card_forum, "People"));
        assertStarts(ForumStatisticsActivity.class, tap(guest, R.id.card_forum, "Statistics"));

        // Stored before the next start, so that screen opens signed in as RoadKing with the member
        // rows.
        storeCookie("s-roadking");
        MainActivity member = start();
        assertStarts(ForumMessageActivity.class, tap(member, R.id.card_account, "Messages"));
        assertStarts(ForumConversationActivity.class, tap(member, R.id.card_account, "Conversations"));
        Intent profile = assertStarts(ForumProfileActivity.class, tap(member, R.id.card_account, "Profile"));
        assertEquals("RoadKing", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
        // setup() takes each screen through onCreate, onStart and onResume on its intent's extras,
        // so a crash there fails the test.
        for (Intent intent : started) {
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        }
    }

    @Test
    public void refreshReloadsBothCardsWithOneLoadAtATimeAnd111Reloads() throws Exception {
        MainActivity activity = start();
        // Stored after start, so the member rows seen below come from the refresh's reload.
        storeCookie("s-roadking");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // task reads the fragment's accountLoadTask; a second refresh while it runs must keep the
        // same task, so one load runs at a time.
        Object running = task(activity, "accountLoadTask");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame(running, task(activity, "accountLoadTask"));
        waitFor(() -> texts(card(activity, R.id.card_forum)).contains("People"));
        assertEquals("RoadKing", texts(card(activity, R.id.card_account)).get(0));

        // A different card object afterwards shows that the 111 reload redrew the account card.
        Object shown = card(activity, R.id.card_account).getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object refresh = task(activity, "accountLoadTask");
        // Unlike a second menu refresh, request code 111 replaces the running task with a new one.
        fragment(activity).onActivityResult(111, 0, null);
        assertNotSame(refresh, task(activity, "accountLoadTask"));
        waitFor(() -> card(activity, R.id.card_account).getCard() != shown);
    }

    @Test
    public void signOutAsksThenClearsUserCookieAndServerSession() {
        storeCookie("s-roadking");
        MainActivity activity = start();
        ForumAccount account = app.forumDataManager.getForumAccount(1);
        // Sign out asks first; the negative button cancels, leaving the user and the stored cookie
        // as they were.
        row(card(activity, R.id.card_account), "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals("RoadKing", account.user.userName);
        assertEquals("s-roadking", app.forumCookieStore.getCookieValue(account));

        // Confirming clears the user and both stored cookie entries, returns the account card to
        // guest rows and removes the session from the server's data.
        row(card(activity, R.id.card_account), "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> account.user == null);
        assertNull(app.forumCookieStore.getCookieKey(account));
        assertNull(app.forumCookieStore.getCookieValue(account));
        waitFor(() -> texts(card(activity, R.id.card_account)).equals(asList("Account", "Sign in", "Sign up")));
        // Reads the sessions under server.data's monitor, so the check does not overlap a request
        // changing the list.
        synchronized (server.data) {
            assertTrue(server.data.sessions.stream().noneMatch(session -> session.cookie.equals("s-roadking")));
        }
    }
}
