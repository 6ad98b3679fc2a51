/*
 * Resolves which asset font an inflated view should use. An explicit fontFamily attribute wins,
 * and otherwise the static default set through setDefaultFont is used. The textStyle attribute is
 * read alongside, and both are packed into a FontModel.
 */
package com.renriza.at.occapp.framework.uicomponents.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.renriza.at.occapp.framework.R;

public class FontHelper {

    /**
     * Read by getFont and by FontUtils. While null, views without their own fontFamily keep the
     * stock typeface.
     */
    static String defaultFont = null;

    @Nullable
    static FontModel getFont(final Context context, final AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AFFonts);
        String fontFamily = a.getString(R.styleable.AFFonts_fontFamily);
        if (TextUtils.isEmpty(fontFamily)) {
            fontFamily = defaultFont;
        }
        if (fontFamily != null) {
            int style = a.getInt(R.styleable.AFFonts_android_textStyle, Typeface.NORMAL);
            // The TypedArray is recycled on both return paths before the asset is loaded.
            a.recycle();
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFamily);
            return new FontModel(tf, style);
        }
        a.recycle();
        return null;
    }

    public void setDefaultFont(String defaultFont) {
        FontHelper.defaultFont = defaultFont;
    }
}
