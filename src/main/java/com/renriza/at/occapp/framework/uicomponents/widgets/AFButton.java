/*
 * Button that, when inflated from XML, takes its typeface from the font assets chosen by
 * FontHelper.
 */
package com.renriza.at.occapp.framework.uicomponents.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AFButton extends Button {

    public AFButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Edit mode skips asset loading, so layout previews keep the stock typeface.
        if (!isInEditMode()) {
            FontModel fontModel = FontHelper.getFont(context, attrs);
            if (fontModel != null) {
                setTypeface(fontModel.getTypeface(), fontModel.getStyle());
            }
        }
    }

}
