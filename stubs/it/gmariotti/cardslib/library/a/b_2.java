/*
 * Stand-in for the card library's card (the library's shrunk name): a small working replacement,
 * not the library. No registry serves it.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
    /** The card's context. */
    protected Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Adds the card's views to the view that shows it. */
    public abstract void render(ViewGroup parent);
}
