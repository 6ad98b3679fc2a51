/*
 * Adapts a list of QuestionItem objects to an ExpandableListView in which every question is a
 * group with exactly one child, its answer. Group rows show the question and an expand or collapse
 * indicator. Child rows render the answer as HTML with tappable links. Both kinds of view are
 * recycled through convertView and reach their widgets through a ViewHolder stored as the view
 * tag.
 */
package com.renriza.at.occapp.framework.faq;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.faq.model.QuestionItem;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<QuestionItem> items;

    public ExpandableListAdapter(Context context, List<QuestionItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has only one child, so the child is the group's own QuestionItem and
        // childPosition is ignored.
        return items.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final View childView;
        ViewHolder viewHolder;

        // A fresh view gets its holder built and tagged here, while a recycled view already
        // carries one; the getTag call below reads it in both cases.
        if (convertView == null) {
            childView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_expanded_item_faq, null);

            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) childView.findViewById(R.id.content);
            childView.setTag(viewHolder);
        } else {
            childView = convertView;
        }

        viewHolder = (ViewHolder) childView.getTag();
        final QuestionItem item = this.items.get(groupPosition);
        // Answers are HTML strings, and LinkMovementMethod makes links inside the rendered text
        // respond to taps.
        viewHolder.content.setText(Html.fromHtml(item.getAnswer()));
        viewHolder.content.setClickable(true);
        viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());

        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_colapsed_item_question, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.indicatorImage = (ImageView) rowView.findViewById(R.id.itemIndicatorImage);
            rowView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) rowView.getTag();
        QuestionItem item = items.get(groupPosition);
        viewHolder.title.setText(item.getQuestion());

        // Expanded groups get the collapse icon and one background colour, collapsed groups the
        // expand icon and another; both are set on every bind because rows are reused.
        if (isExpanded) {
            viewHolder.indicatorImage.setImageResource(R.drawable.ic_collapse);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.table_header_gray));
        }
         else {
            viewHolder.indicatorImage.setImageResource(R.drawable.ic_expand);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.hellgrau));
        }

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return false;
    }

    /**
     * Shared by both row types: group rows fill title and indicatorImage, child rows only content.
     */
    private static class ViewHolder {
        TextView title;
        TextView content;
        ImageView indicatorImage;
    }
}
