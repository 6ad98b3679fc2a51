package com.renriza.at.occapp.framework.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.mappers.model.ConnectorFilterConfig;

/**
 * An individual filter table row containing information about
 * a connector type (icon and display name) and a checkbox for
 * filter inclusion
 */
public class ConnectorTypeFilterLayout extends TableRow {

    /**
     * Stays null if no layout inflater is available; isChecked and setChecked guard for that.
     */
    private CheckBox checkbox;
    private String key;

    public ConnectorTypeFilterLayout(Context context) {
        super(context);
        initView();
    }

    public ConnectorTypeFilterLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    /**
     * Row for one connector key. The config supplies the icon and name and may be null, which
     * leaves both empty.
     */
    public ConnectorTypeFilterLayout(Context context, String key, ConnectorFilterConfig config) {
        super(context);
        this.key = key;
        initView(config);
    }

    /**
     * Create the contained UI elements from the layout.
     */
    private void initView() {
        String serviceName = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(serviceName);
        if (inflater != null) {
            inflater.inflate(R.layout.connector_type_filter, this);
            checkbox = (CheckBox) findViewById(R.id.checkBox);
            // Prevent persistence as we save the list ourselves
            checkbox.setSaveEnabled(false);
            // Tapping anywhere on the row toggles the box, which also fires its change listener.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox.toggle();
                }
            });
        }
    }

    /**
     * Populate the contained UI elements with data from the FilterConfig object.
     *
     * @param config the ConnectorFilterConfig associated with this object.
     */
    private void initView(final ConnectorFilterConfig config) {
        // Inflates first so the icon and label views exist before they are filled.
        initView();
        if (config != null) {
            ImageCache imageCache = ImageCache.getInstance();

            ImageView imageView = (ImageView) findViewById(R.id.icon);
            // Expects the icon to be cached in memory under its resource id written as a decimal
            // string.
            Bitmap bitmap = imageCache.getBitmapFromMemCache(Integer.toString(config.getIconResId()));
            imageView.setImageBitmap(bitmap);

            TextView textView = (TextView) findViewById(R.id.label);
            textView.setText(config.getDisplayName());
        }
    }

    /**
     * Returns true if the button is checked, false otherwise
     *
     * @return true if the button is checked, false otherwise
     */
    public boolean isChecked() {
        return checkbox != null && checkbox.isChecked();
    }

    /**
     * Change the checked state of the view
     *
     * @param checked The new checked state
     */
    public void setChecked(boolean checked) {
        if (checkbox != null) {
            checkbox.setChecked(checked);
        }
    }

    /**
     * Get the connector key associated with this view
     *
     * @return the connector key
     */
    public String getConnectorKey() {
        return key;
    }

    /**
     * Register a callback to be invoked when the checked state of this button changes.
     *
     * @param listener the callback to call on checked state change of the contained checkbox
     */
    public void setChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkbox.setOnCheckedChangeListener(listener);
    }
}
