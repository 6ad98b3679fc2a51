/*
 * Drawer menu row with a label and an icon that swaps between an unselected and a selected image.
 * populateView binds the label and resting icon to a reused row and runs the item's execute action
 * on click. A touch listener shows the pressed look (selected icon, white text, selected
 * background) from the first press until release or cancel.
 */
package com.renriza.at.occapp.framework.drawer;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.list.SelectableItem;
import com.renriza.at.occapp.framework.list.ViewHolder;

public abstract class DrawerMenuItem extends SelectableItem {

    private final String label;
    private final BitmapDrawable unselectedImage;
    private final BitmapDrawable selectedImage;

    public DrawerMenuItem(BitmapDrawable unselectedImage,
                          BitmapDrawable selectedImage, String label) {
        // Passes the row layout and the pressed-state drawable up to SelectableItem.
        super(R.layout.drawer_menu_item, R.drawable.list_selector_pressed, 0);
        this.label = label;
        this.unselectedImage = unselectedImage;
        this.selectedImage = selectedImage;
    }

    @Override
    public void populateView(View view) {

        if (view == null) {
            return;
        }

        TextView contentTextView = ViewHolder.get(view, R.id.content);
        contentTextView.setText(label);

        ImageView iconImageView = ViewHolder.get(view, R.id.icon);
        // Rows are reused, so each bind resets the icon to the unselected image.
        iconImageView.setBackground(unselectedImage);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            // Holds the press that started the highlight and is null while the row is at rest, so
            // repeated DOWN events do not reapply it and UP or CANCEL only restores a row that was
            // highlighted.
            public MotionEvent prevMotionEvent;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (prevMotionEvent == null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    ImageView icon = ViewHolder.get(v, R.id.icon);
                    icon.setBackground(selectedImage);
                    TextView text = ViewHolder.get(v, R.id.content);
                    text.setTextColor(v.getContext().getResources().getColor(android.R.color.white));
                    v.setBackgroundResource(DrawerMenuItem.this.getSelectedBackground());
                    prevMotionEvent = event;

                } else if (prevMotionEvent != null &&
                        (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    ImageView icon = ViewHolder.get(v, R.id.icon);
                    icon.setBackground(unselectedImage);
                    TextView text = ViewHolder.get(v, R.id.content);
                    text.setTextColor(v.getContext().getResources().getColor(R.color.secondary));

                    v.setBackgroundResource(DrawerMenuItem.this.getBackgroundRes());
                    prevMotionEvent = null;
                }


                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs and the click listener above fires execute.
                return false;
            }
        });
    }
}
