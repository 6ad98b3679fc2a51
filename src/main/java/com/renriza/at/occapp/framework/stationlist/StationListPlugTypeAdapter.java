/*
 * Feeds a grid with one icon per connector type string. The constructor sorts the types
 * alphabetically. getView looks each type up in the plug type config map and uses the resulting
 * icon resource id as a key into the shared in-memory ImageCache. Types missing from the map fall
 * back to an unspecified icon, and every cell reports disabled.
 */
package com.renriza.at.occapp.framework.stationlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.mappers.model.PlugTypeConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the plug types in the horizontal plug type grid view.
 *
 * @see StationListItem
 */
public class StationListPlugTypeAdapter extends BaseAdapter {
    private final ImageCache imageCache;
    private final Map<String, PlugTypeConfig> plugTypeConfig;
    private Context mContext;
    private List<String> mPlugTypes;

    public StationListPlugTypeAdapter(Context c, Map<String, PlugTypeConfig> config, List<String> plugTypes) {
        this.plugTypeConfig = config;
        mContext = c;
        mPlugTypes = plugTypes;
        // Sorted in place, so the list passed in is reordered too; plugTypes must not be null.
        Collections.sort(mPlugTypes);
        imageCache = ImageCache.getInstance();
    }

    @Override
    public int getCount() {
        return mPlugTypes.size();
    }

    @Override
    public String getItem(int i) {
        return mPlugTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, since the types carry no id of their own.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // A recycled cell is assumed to be an ImageView, as this adapter only ever creates
        // ImageViews.
        if (view == null) {
            imageView = new ImageView(mContext);
        } else {
            imageView = (ImageView) view;
        }

        String type = getItem(i);
        int drawableId;

        PlugTypeConfig config = plugTypeConfig.get(type);
        if (config == null) {
            drawableId = R.drawable.search_unspecified;
        } else {
            drawableId = config.getIconResId();
        }
        // The cache key is the drawable id as decimal text, so id 42 is looked up as "42".
        Bitmap image = imageCache.getBitmapFromMemCache(Integer.toString(drawableId));
        imageView.setImageBitmap(image);
        return imageView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Paired with isEnabled returning false for every position, so no cell takes clicks or
        // shows selection.
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }
}
