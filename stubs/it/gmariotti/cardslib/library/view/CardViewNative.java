package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

/** Stand-in for cardslib's CardViewNative: shows one card, its header above its rows. */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        card.show(this);
    }

    /** Replaces the card shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
