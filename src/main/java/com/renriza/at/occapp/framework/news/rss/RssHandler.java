package com.renriza.at.occapp.framework.news.rss;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads an RSS 2.0 document into an RssFeed: title, description and pubDate of
 * each item. Other elements (also those of the channel and of nested elements such as the
 * channel's image) are ignored. Items without a readable date are left out, since the news list
 * is headed by the date.
 */
public class RssHandler extends DefaultHandler {

    private static final String TAG = "RssHandler";

    private final RssFeed rssFeed = new RssFeed();
    private final Deque<String> elements = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();
    private RssItem rssItem;

    public RssFeed getResult() {
        return rssFeed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = nameOf(localName, qName);
        elements.push(name);
        text.setLength(0);
        if ("item".equals(name)) {
            rssItem = new RssItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = nameOf(localName, qName);
        elements.pop();
        String parent = elements.peek();
        String value = text.toString().trim();
        text.setLength(0);

        if ("item".equals(name)) {
            if (rssItem != null && rssItem.getPubDate() != null) {
                rssFeed.addRssItem(rssItem);
            } else {
                Log.w(TAG, "Item without a readable pubDate left out");
            }
            rssItem = null;
        } else if ("item".equals(parent) && rssItem != null) {
            switch (name) {
                case "title":
                    rssItem.setTitle(value);
                    break;
                case "description":
                    rssItem.setDescription(value);
                    break;
                case "pubDate":
                    rssItem.setPubDate(value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The parser is not namespace aware, so the qualified name is the one set; prefixed names
     * such as "atom:link" thus stay apart from the RSS elements.
     */
    private static String nameOf(String localName, String qName) {
        return qName != null && !qName.isEmpty() ? qName : localName;
    }
}
