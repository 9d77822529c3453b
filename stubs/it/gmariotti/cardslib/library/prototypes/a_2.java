/*
 * Stand-in for the card library's card with a list (the library's shrunk names): a small working
 * replacement, not the library. It inflates the header and one row view per item, binds them
 * through the hooks and delivers row clicks to the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.Collections;
import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows = Collections.emptyList();
    private boolean useEmptyView = true;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** Set-up, before the rows are made. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** The row layout id. */
    public abstract int d();

    /** Binds one row to its inflated view. */
    public abstract View a(c_2 row, View view);

    /** Whether a card with no rows shows an empty view. */
    public void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    /** Builds the card from the hooks. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void render(ViewGroup parent) {
        if (header != null) {
            parent.addView(header.inflate(parent));
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (final c_2 row : rows) {
            View view = a(row, inflater.inflate(d(), parent, false));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (row instanceof a_3 && ((a_3) row).listener != null) {
                        ((a_3) row).listener.a(row);
                    }
                }
            });
            parent.addView(view);
        }
        if (rows.isEmpty() && useEmptyView) {
            TextView empty = new TextView(parent.getContext());
            empty.setText("-");
            parent.addView(empty);
        }
    }

    /** A row. */
    public interface c_2 {
    }

    /** A row's click listener. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row of a card, with its click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
