/*
 * Immutable pair of a typeface and a Typeface style constant, carried from FontHelper to the
 * widgets' setTypeface calls.
 */
package com.renriza.at.occapp.framework.uicomponents.widgets;

import android.graphics.Typeface;

class FontModel {

    private final Typeface tf;

    private final int style;

    FontModel(final Typeface tf, final int style) {
        this.tf = tf;
        this.style = style;
    }

    int getStyle() {
        return style;
    }

    Typeface getTypeface() {
        return tf;
    }
}
