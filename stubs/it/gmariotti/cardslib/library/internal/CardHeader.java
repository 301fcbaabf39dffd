package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for cardslib's CardHeader: a title and a layout, inflated by the card and bound by
 * setupInnerViewElements(View).
 */
public class CardHeader {
    public String mTitle;
    private final int layoutResId;

    public CardHeader(Context context, int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /** Binds the inflated header layout. */
    public void setupInnerViewElements(View view) {
    }

    public View show(ViewGroup cardView) {
        View view = LayoutInflater.from(cardView.getContext()).inflate(layoutResId, cardView, false);
        setupInnerViewElements(view);
        return view;
    }
}
