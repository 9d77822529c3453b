/*
 * Robolectric tests of the account screen's first view. They cover which rows the account and
 * forum cards show for a guest, a member and a restricted member, and how the forum's flags change
 * them. They also cover the dark or light layout picked by PrimaryBgColor, the member's avatar and
 * the contrast colour rule. start and card are static helpers that AccountActionsTest reuses.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.truckers.audio.podcasts.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.util.ColorUtils;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountScreenTest extends ForumAppTestBase {

    /**
     * Builds MainActivity through setup and waits until the forum card turns visible, which marks
     * the first load as finished with rows in the cards.
     */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    public static CardViewNative card(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startShowsGuestCardsAndHidesProgress() {
        MainActivity activity = start();
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
        assertEquals(asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void storedCookieOfOpenSessionShowsMemberWithAvatar() {
        // A stored session of the server's member RoadKing makes the screen open signed in, with
        // member rows and People on the forum card.
        storeCookie("s-roadking");
        MainActivity activity = start();
        assertEquals(asList("RoadKing", "Messages", "Conversations", "Profile", "Sign out"), texts(card(activity, R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), texts(card(activity, R.id.card_forum)));
        SimpleDraweeView avatar = card(activity, R.id.card_account).findViewById(R.id.card_header_ico);
        // The server draws each member's avatar in the member's colour.
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(3, 3) == Color.parseColor("#E65100"));
    }

    @Test
    public void darkConfigPicksDarkLayoutsAnythingElseLight() {
        // Only the exact "DARK" picks dark; "Dark" differs in case and must give the light layout.
        for (String theme : new String[] {"DARK", "Dark"}) {
            app.configManager.config.PrimaryBgColor = theme;
            boolean dark = theme.equals("DARK");
            MainActivity activity = start();
            int title = app.getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title);
            // The progress view's parent carries the layout's background colour.
            assertEquals(app.getColor(dark ? R.color.theme_dark_background : R.color.theme_light_background),
                    ((ColorDrawable) ((View) activity.findViewById(R.id.progress).getParent()).getBackground()).getColor());
            assertEquals(title, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
            assertEquals(title, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
        }
    }

    @Test
    public void rowsFollowTheForumsSettingsAndTheMember() {
        // allowSignUp 0 drops Sign up, allowGuestMembers 1 shows People to a guest, and
        // supportsMessages 0 drops Messages for members.
        server.data.config.addProperty("allowSignUp", "0");
        server.data.config.addProperty("allowGuestMembers", "1");
        server.data.config.addProperty("supportsMessages", "0");
        MainActivity guest = start();
        assertEquals(asList("Account", "Sign in"), texts(card(guest, R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), texts(card(guest, R.id.card_forum)));

        // MutedMike's session is a restricted member, who loses People even when signed in.
        storeCookie("s-mutedmike");
        MainActivity restricted = start();
        assertEquals(asList("MutedMike", "Conversations", "Profile", "Sign out"), texts(card(restricted, R.id.card_account)));
        assertEquals(asList("Forum", "Statistics"), texts(card(restricted, R.id.card_forum)));
    }

    @Test
    public void contrastColourIsWhiteOnDarkAndBlackOnLight() {
        // #1565C0 scores about 0.34 and #FFEB3B about 0.87 against the 0.5 threshold.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#1565C0")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
    }
}
