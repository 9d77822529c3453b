/*
 * Stand-in for the card library's card header (the library's shrunk name): a small working
 * replacement, not the library.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    /** The header's title. */
    public String A;
    private final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Binds the inflated header view. */
    public void a(View view) {
    }

    /** Inflates the header layout into the parent's context and binds it. */
    public View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        a(view);
        return view;
    }
}
