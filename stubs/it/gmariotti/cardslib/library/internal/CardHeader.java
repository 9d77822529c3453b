/*
 * Stand-in for the card library's card header: a small working replacement, not the library.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    /** The header's title. */
    public String mTitle;
    private final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Binds the inflated header view. */
    public void setupInnerViewElements(View view) {
    }

    /** Inflates the header layout into the parent's context and binds it. */
    public View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        setupInnerViewElements(view);
        return view;
    }
}
