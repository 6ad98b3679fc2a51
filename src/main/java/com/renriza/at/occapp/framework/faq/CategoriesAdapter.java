package com.renriza.at.occapp.framework.faq;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Lists the FAQ category names, one text row each.
 */
public class CategoriesAdapter extends ArrayAdapter<String> {

    public CategoriesAdapter(Context context, String[] categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }
}
