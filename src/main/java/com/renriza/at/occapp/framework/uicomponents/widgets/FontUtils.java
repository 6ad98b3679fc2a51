/*
 * Applies an asset font to a view at runtime, for views built in code rather than through the
 * attribute-driven widgets. The one-argument form uses FontHelper's default font name under the
 * fonts folder. The others take a full asset path, one loading through the view's own context and
 * one through a given context. Each does nothing when the view or the font name is null, and views
 * that are not TextViews are left unchanged.
 */
package com.renriza.at.occapp.framework.uicomponents.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Utility class to set the application font on views
 */
public class FontUtils {

    public static void setFont(final View v) {
        // Nothing happens until a default font has been stored in FontHelper.
        if (v != null && FontHelper.defaultFont != null) {
            // The default font is passed to createFromAsset with the "fonts/" prefix
            // added.
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(v.getContext().getAssets(),
                        "fonts/" + FontHelper.defaultFont));
            } else if (v instanceof EditText) {
                ((EditText) v).setTypeface(Typeface.createFromAsset(v.getContext().getAssets(),
                        "fonts/" + FontHelper.defaultFont));
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(Typeface.createFromAsset(v.getContext().getAssets(),
                        "fonts/" + FontHelper.defaultFont));
            }
        }
    }

    public static void setFont(final View v, final String fontPath) {
        // fontPath is relative to the assets root, so it must include the folder, for example
        // fonts/ followed by the file name.
        if (v != null && fontPath != null) {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(v.getContext().getAssets(),
                        fontPath));
            } else if (v instanceof EditText) {
                ((EditText) v).setTypeface(Typeface.createFromAsset(v.getContext().getAssets(),
                        fontPath));
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(Typeface.createFromAsset(v.getContext().getAssets(),
                        fontPath));
            }
        }
    }
    public static void setFont(final Context context, final View v, final String fontPath) {
        // Same as the two-argument form, but the asset is loaded through the given context instead
        // of the view's context.
        if (v != null && fontPath != null) {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
            } else if (v instanceof EditText) {
                ((EditText) v).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
            } else if (v instanceof Button) {
                ((Button) v).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
            }
        }
    }

}
