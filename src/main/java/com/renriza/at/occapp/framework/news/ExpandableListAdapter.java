/*
 * Binds a list of RSS items to an expandable list, with one group per item showing its publication
 * date and title, and one child per group showing its description. Group rows reuse the recycled
 * view and reset every field, plus the expand indicator and background color, from isExpanded.
 * Child rows are inflated fresh each time, using a WebView layout for markup and a plain text
 * layout otherwise. The adapter keeps the caller's list as given, so groups and children are
 * indexed by position into that same list.
 */
package com.renriza.at.occapp.framework.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.news.rss.RssItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<RssItem> rssItems;
    /**
     * Shared by every adapter instance; renders a two-digit day, a two-digit month and a
     * four-digit year separated by dots.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);

    public ExpandableListAdapter(Context context, List<RssItem> rssItems) {
        this.context = context;
        this.rssItems = rssItems;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return rssItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return rssItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled one; every view below is set on each
        // call, so a reused row never keeps a previous item's text or state.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_colapsed_item_news, null);
        }

        TextView dateText = (TextView) convertView.findViewById(R.id.date);
        String date = DATE_FORMAT.format(rssItems.get(groupPosition).getPubDate());
        dateText.setText(date);

        TextView titleText = (TextView) convertView.findViewById(R.id.title);
        titleText.setText(rssItems.get(groupPosition).getTitle());

        ImageView indicatorImage = (ImageView) convertView.findViewById(R.id.itemIndicatorImage);

        // Expanded rows get the collapse icon and the darker header gray, and collapsed rows get
        // the expand icon and the lighter gray.
        if (isExpanded) {
            indicatorImage.setImageResource(R.drawable.ic_collapse);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.table_header_gray));
        } else {
            indicatorImage.setImageResource(R.drawable.ic_expand);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.hellgrau));
        }

        return convertView;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The single child of a group is backed by the same RssItem as the group itself.
        return rssItems.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Boolean html = false;
        String Contents = rssItems.get(groupPosition).getDescription();

        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView;

        // Any '<' in the description selects the HTML layout, so even plain text such as 'a < b'
        // goes through the WebView. Because the layout differs per item, convertView is not reused
        // here.
        if (Contents.contains("<")) {
            html = true;
            itemView = infalInflater.inflate(R.layout.list_expanded_item_html, null);
        } else
            itemView = infalInflater.inflate(R.layout.list_expanded_item_news, null);

        if (html) {
            WebView Contents_html = (WebView) itemView.findViewById(R.id.webView);
            // Wraps the description in a minimal page that sets the font, 8px padding, black text
            // and a light gray background.
            String html_data = "<html><head><style type=\"text/css\">@font-face {\n" +
                    "    font-family: 'news';\n" +
                    "    src: url('fonts/Adobe - HelveticaNeueLTStd-Lt.otf') format(\"opentype\");\n" +
                    "}\n" +
                    "body {font-family: 'news';}" +
                    "body{padding: 8px; color: #000; background-color: #f2f2f2;}" +
                    "</style></head><body>" + Contents + "</body></html>";

            Contents_html.getSettings().setDefaultTextEncodingName("utf-8");
            // An XML declaration is prepended and UTF-8 is passed as the encoding so that
            // non-ASCII characters in the feed render correctly.
            Contents_html.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + html_data, "text/html", "UTF-8", null);
        } else {
            TextView Contents_text = (TextView) itemView.findViewById(R.id.content);
            String desc = rssItems.get(groupPosition).getDescription();

            if (!TextUtils.isEmpty(desc)) //if field has text data
                Contents_text.setText(desc);
            else //if field is empty, fall back to the title
                Contents_text.setText(rssItems.get(groupPosition).getTitle());
        }

        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group: the description panel.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so the description panel does not act as a clickable list
        // row.
        return false;
    }

}
