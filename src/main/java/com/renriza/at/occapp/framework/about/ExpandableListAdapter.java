/*
 * Adapts a list of AboutSection objects to an ExpandableListView: each section is one group that
 * shows its title and has exactly one child that shows its HTML content with tappable links. Group
 * and child lookups both resolve to items.get(groupPosition), and ids are plain positions. Whether
 * a child can be selected depends on whether its section has content.
 */
package com.renriza.at.occapp.framework.about;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.about.model.AboutSection;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<AboutSection> items;

    public ExpandableListAdapter(Context context, List<AboutSection> aboutSections) {
        this.context = context;
        items = aboutSections;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has a single child, so the whole section is returned and childPosition is
        // ignored.
        return items.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AboutSection item = items.get(groupPosition);
        // When content is null nothing is inflated and convertView is returned as it was received.
        if (item.getContent() != null) {
            // A new view is inflated on every call instead of reusing convertView.
            convertView = inflater.inflate(R.layout.list_expanded_item_text, null);
            TextView txt = (TextView) convertView.findViewById(R.id.content);
            txt.setText(Html.fromHtml(item.getContent()));
            //set it clickable/auto linkify
            txt.setClickable(true);
            // LinkMovementMethod passes touches on the link spans created by Html.fromHtml to
            // those links, so they open when tapped.
            txt.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports one child, including sections without content.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // The group view is inflated only when the list offers no recycled view; otherwise just
        // its title is replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_colapsed_item, null);
        }
        TextView item = (TextView) convertView.findViewById(R.id.title);
        item.setText(items.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they would change if the list changed; they are therefore reported
        // as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // A child is selectable exactly when its section has non-null content.
        return items.get(groupPosition).getContent() != null;
    }
}
