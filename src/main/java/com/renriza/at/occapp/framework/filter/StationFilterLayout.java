package com.renriza.at.occapp.framework.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.config.StationFilterConfig;
import com.renriza.at.occapp.framework.image.ImageCache;

/**
 * An individual filter table row containing information about
 * a station filter (display name) and a checkbox for
 * filter inclusion
 */
public class StationFilterLayout extends TableRow {

    /**
     * Null if no inflater was available; isChecked and setChecked guard for that.
     */
    private CheckBox checkbox;
    private StationFilterConfig filterConfig;
    private String displayName;

    public StationFilterLayout(Context context) {
        super(context);
        initView();
    }

    public StationFilterLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public StationFilterLayout(Context context, StationFilterConfig config, String displayName) {
        super(context);
        this.filterConfig = config;
        // Assigned before initView(config), which reads it for the label.
        this.displayName = displayName;
        initView(config);
    }

    /**
     * Create the contained UI elements from the layout.
     */
    private void initView() {
        String serviceName = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(serviceName);
        if (inflater != null) {
            inflater.inflate(R.layout.station_filter_item, this);
            checkbox = (CheckBox) findViewById(R.id.checkBox);
            // Prevent persistence as we save the list ourselves
            checkbox.setSaveEnabled(false);
            // Tapping the row toggles the box and fires its change listener.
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
     * @param config the StationFilterConfig associated with this object.
     */
    private void initView(final StationFilterConfig config) {
        initView();
        // The label is set only when a config is given, even though the text shown is displayName.
        if (config != null) {
            ImageCache.getInstance();

            TextView textView = (TextView) findViewById(R.id.label);
            textView.setText(displayName);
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
     * Get the station filter key associated with this view
     *
     * @return the station filter key
     */
    public String getFilterKey() {
        // Null when the row was built without a config.
        return (filterConfig != null) ? filterConfig.getFilterKey() : null;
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
