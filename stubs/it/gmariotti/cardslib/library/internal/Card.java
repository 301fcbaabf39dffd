package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for cardslib's Card (no registry here serves cardslib): a card built for a context,
 * which puts its own views into the CardViewNative that shows it.
 */
public class Card {
    protected Context mContext;

    public Card(Context context) {
        this.mContext = context;
    }

    /** Adds this card's views to the card view that shows it. */
    public void show(ViewGroup cardView) {
    }
}
