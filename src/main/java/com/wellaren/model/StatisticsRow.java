/*
 * A label and a value held as two public strings.
 */
package com.wellaren.model;

public final class StatisticsRow {
    public String label;
    public String value;
}
