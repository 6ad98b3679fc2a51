/*
 * Base type for list rows: each item carries its layout and two background resource IDs, fills an
 * inflated view in populateView and runs its own action in execute when selected.
 */
package com.renriza.at.occapp.framework.list;

import android.view.View;

import java.io.Serializable;

public abstract class SelectableItem implements Serializable {
    private final int layoutID;
    private final int backgroundRes;
    private int selectedBackground;

    public SelectableItem(int layoutID, int selectedBackground, int backgroundRes) {
        this.layoutID = layoutID;
        this.selectedBackground = selectedBackground;
        this.backgroundRes = backgroundRes;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public int getSelectedBackground() {
        return selectedBackground;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public abstract void execute();

    public abstract void populateView(View view);

}
