/*
 * Drives MainActivity from system properties instead of asserting. It applies an optional theme
 * and stored cookie, starts the screen, then performs each listed action, lets work settle and
 * prints the layout, the card rows and whether search is shown. A started statistics screen is
 * also built and its card or empty state printed; other started screens are only reported with
 * their extras.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.truckers.audio.podcasts.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, against the forum server stand-in, and prints what it
 * shows. Not a test: run it as the README says. Settings: -Dtheme=DARK, -Dcookie=(a session of the
 * server's data file), -Dactions=a comma-separated list of tap:(row label), yes, no, refresh,
 * result:111, search:(query).
 */
public class AppLauncher extends ForumAppTestBase {

    @Test
    public void launch() {
        // Set before the screen is built, since the layout is picked from it at start.
        if (System.getProperty("theme") != null) {
            app.configManager.config.PrimaryBgColor = System.getProperty("theme");
        }
        if (System.getProperty("cookie") != null) {
            storeCookie(System.getProperty("cookie"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        print(activity);
        // Blank entries, such as from a trailing comma or no actions at all, are skipped.
        for (String action : System.getProperty("actions", "").split(",")) {
            if (action.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + action.trim());
            act(activity, action.trim());
            settle();
            // Reads and removes the next started intent, so each start is reported once, after the
            // action that caused it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("started " + started.getComponent().getShortClassName() + " " + started.getExtras());
                if (started.getComponent().getClassName().equals(ForumStatisticsActivity.class.getName())) {
                    // Built from the started intent so the screen gets the same ARG_MODULE_ID.
                    ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, started).setup().get();
                    settle();
                    // A visible card prints its values; otherwise the latest toast text is printed
                    // with the empty view.
                    CardViewNative card = statistics.findViewById(R.id.card_statistics_stats);
                    System.out.println(card.getVisibility() == View.VISIBLE ? "Statistics card: " + values(card)
                            : "Statistics: empty view; toast " + ShadowToast.getTextOfLatestToast());
                }
            }
            print(activity);
        }
    }

    private void act(MainActivity activity, String action) {
        if (action.startsWith("tap:")) {
            View row = null;
            // Tries both cards; row throws AssertionError where the label is missing, and a label
            // found in both takes the forum card's row.
            for (int id : new int[] {R.id.card_account, R.id.card_forum}) {
                try {
                    row = row((ViewGroup) activity.findViewById(id), action.substring(4));
                } catch (AssertionError notThere) {
                    // the other card
                }
            }
            row.performClick();
        } else if (action.equals("yes") || action.equals("no")) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(action.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (action.equals("refresh")) {
            shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        } else if (action.equals("result:111")) {
            // Delivers request code 111 with result code 0 and no data to the fragment.
            fragment(activity).onActivityResult(111, 0, null);
        } else if (action.startsWith("search:")) {
            // Passing true to setQuery submits the query, as the keyboard's search key would.
            MenuItem search = menu(activity).findItem(R.id.menu_search);
            ((SearchView) search.getActionView()).setQuery(action.substring(7), true);
        }
    }

    private static void print(MainActivity activity) {
        CardViewNative account = activity.findViewById(R.id.card_account);
        CardViewNative forum = activity.findViewById(R.id.card_forum);
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        // Tells dark from light by the colour of the progress view's parent, the same check
        // AccountScreenTest makes.
        int background = ((ColorDrawable) ((View) activity.findViewById(R.id.progress).getParent()).getBackground()).getColor();
        System.out.println((background == activity.getColor(R.color.theme_dark_background) ? "Dark" : "Light") + " layout"
                + "\nAccount card: " + texts(account) + "\nForum card: " + texts(forum)
                + "\nSearch item " + (search.isVisible() ? "shown" : "hidden"));
    }

    private static void settle() {
        // Forty rounds of waitFor and a 25 ms sleep, about one second in all, give background
        // loads time to post their results back.
        for (int i = 0; i < 40; i++) {
            waitFor(() -> true);
            try {
                Thread.sleep(25);
            } catch (InterruptedException ex) {
                // An interruption ends the run as an AssertionError, which JUnit reports as a
                // failure.
                throw new AssertionError(ex);
            }
        }
    }
}
