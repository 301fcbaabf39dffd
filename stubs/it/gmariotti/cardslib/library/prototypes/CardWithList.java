package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * Stand-in for cardslib's CardWithList: w() builds the header a(), runs b() and takes the rows
 * c(); the card then shows the header and one row per list object, inflated from d() and bound by
 * a(ListObject, View), a tap on a row calling that row's listener.
 */
public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows;

    public interface ListObject {
    }

    public interface OnItemClickListener {
        void a(ListObject listObject);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        public DefaultListObject(Card card) {
        }

        public void a(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader a();

    protected abstract void b();

    protected abstract List<ListObject> c();

    public abstract int d();

    public abstract View a(ListObject listObject, View view);

    /** cardslib's swipe switch; cards here are never swiped. */
    protected void a(boolean swipeable) {
    }

    public void w() {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void show(ViewGroup cardView) {
        cardView.addView(header.show(cardView));
        LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
        for (ListObject row : rows) {
            View view = a(row, inflater.inflate(d(), cardView, false));
            OnItemClickListener listener = row instanceof DefaultListObject ? ((DefaultListObject) row).listener : null;
            if (listener != null) {
                view.setOnClickListener(clicked -> listener.a(row));
            }
            cardView.addView(view);
        }
    }
}
