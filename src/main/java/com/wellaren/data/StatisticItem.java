/*
 * Label and display text for one row of the statistics card.
 */
package com.wellaren.data;

/** One row of the statistics card. */
public final class StatisticItem {
    public String label;
    public String value;
}
