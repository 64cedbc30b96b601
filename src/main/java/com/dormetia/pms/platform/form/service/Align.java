/*
 * Immutable alignment that pairs an index with its HTML align word, with shared CENTER, LEFT and
 * RIGHT instances.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;

public final class Align extends BaseClass
{
    private static final long serialVersionUID = 1L;
    /**
     * Indexed by alignment value and declared before the constants, so it is filled when create
     * runs during class initialisation.
     */
    public static final String[] htmls = { "center", "left", "right" };
    public static final int _CENTER = 0;
    public static final int _LEFT = 1;
    public static final int _RIGHT = 2;
    public static final Align CENTER = create(0);
    public static final Align LEFT = create(1);
    public static final Align RIGHT = create(2);
    private final int value;
    private final String html;

    public Align(int alignValue, String html)
    {
        this.value = alignValue;
        this.html = html;
    }

    /**
     * Looks the word up by index, so create(2) gives right; values outside 0 to 2 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final Align create(int alignValue) {
        return new Align(alignValue, htmls[alignValue]);
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Returns the HTML word, such as left.
     */
    public final String toString() {
        return this.html;
    }
}
