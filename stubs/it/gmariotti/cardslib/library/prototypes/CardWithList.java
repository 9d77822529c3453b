/*
 * Stand-in for the card library's card with a list: a small working replacement, not the library.
 * It inflates the header and one row view per item, binds them through the hooks and delivers row
 * clicks to the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.Collections;
import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows = Collections.emptyList();
    private boolean useEmptyView = true;

    public CardWithList(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract CardHeader initCardHeader();

    /** Set-up, before the rows are made. */
    protected abstract void initCard();

    /** The rows. */
    protected abstract List<ListObject> initChildren();

    /** The row layout id. */
    public abstract int getChildLayoutId();

    /** Binds one row to its inflated view. */
    public abstract View setupChildView(ListObject row, View view);

    /** Whether a card with no rows shows an empty view. */
    public void setUseEmptyView(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    /** Builds the card from the hooks. */
    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    @Override
    public void render(ViewGroup parent) {
        if (header != null) {
            parent.addView(header.inflate(parent));
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (final ListObject row : rows) {
            View view = setupChildView(row, inflater.inflate(getChildLayoutId(), parent, false));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (row instanceof DefaultListObject && ((DefaultListObject) row).listener != null) {
                        ((DefaultListObject) row).listener.onItemClick(row);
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
    public interface ListObject {
    }

    /** A row's click listener. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A row of a card, with its click listener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
