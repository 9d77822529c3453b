package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.truckers.audio.podcasts.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the forum server stand-in for each test; helpers that read and tap the cards. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumAppTestBase {
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        server = ForumServer.start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the cookie pair of one of the server's sessions, as a sign-in would. */
    protected void storeCookie(String cookieValue) {
        ForumAccount account = app.forumDataManager.getForumAccount(1);
        app.forumCookieStore.setCookieKey(account, "forum_session");
        app.forumCookieStore.setCookieValue(account, cookieValue);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        fail("timed out");
    }

    /** The fragment the activity shows. */
    public static Fragment fragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The load task that the activity's fragment holds in the named field. */
    public static Object task(AppCompatActivity activity, String field) throws Exception {
        Field task = fragment(activity).getClass().getDeclaredField(field);
        task.setAccessible(true);
        return task.get(fragment(activity));
    }

    /** The options menu as the activity makes it, its fragments' items included. */
    public static Menu menu(AppCompatActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** The card's header title, then each row's label. */
    public static List<String> texts(CardViewNative card) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            View child = card.getChildAt(i);
            TextView text = child.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(String.valueOf(text.getText()));
        }
        return texts;
    }

    /** Each row's label and value, as "label=value". */
    public static List<String> values(CardViewNative card) {
        List<String> values = new ArrayList<>();
        for (int i = 1; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            values.add(((TextView) row.findViewById(R.id.row_label)).getText() + "=" + ((TextView) row.findViewById(R.id.row_value)).getText());
        }
        return values;
    }

    public static View row(ViewGroup card, String label) {
        for (int i = 1; i < card.getChildCount(); i++) {
            TextView text = card.getChildAt(i).findViewById(R.id.row_label);
            if (label.contentEquals(text.getText())) {
                return card.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }
}
