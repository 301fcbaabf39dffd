package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * Stand-in for cardslib's CardWithList: init() builds the header initCardHeader(), runs
 * initCard() and takes the rows initChildren(); the card then shows the header and one row per
 * list object, inflated from getChildLayoutId() and bound by setupChildView(ListObject, View), a
 * tap on a row calling that row's listener.
 */
public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows;

    public interface ListObject {
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject listObject);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * The card is ignored here; cardslib's DefaultListObject keeps it as the row's parent
         * card.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(ListObject listObject, View view);

    /** cardslib's swipe switch; cards here are never swiped. */
    protected void setSwipeable(boolean swipeable) {
    }

    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    @Override
    public void show(ViewGroup cardView) {
        cardView.addView(header.show(cardView));
        LayoutInflater inflater = LayoutInflater.from(cardView.getContext());
        for (ListObject row : rows) {
            View view = setupChildView(row, inflater.inflate(getChildLayoutId(), cardView, false));
            OnItemClickListener listener = row instanceof DefaultListObject ? ((DefaultListObject) row).listener : null;
            if (listener != null) {
                view.setOnClickListener(clicked -> listener.onItemClick(row));
            }
            cardView.addView(view);
        }
    }
}
