/*
 * Stand-in for the card library's card: a small working replacement, not the library, under the
 * library's names. No registry serves it. Its hooks take only the arguments that the app uses.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

public abstract class Card {
    /** The card's context. */
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    /** Adds the card's views to the view that shows it. */
    public abstract void render(ViewGroup parent);
}
