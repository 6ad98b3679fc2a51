package com.renriza.at.occapp.framework.news.rss;

import java.util.ArrayList;

/**
 * The items of an RSS feed in feed order.
 */
public class RssFeed {

    private final ArrayList<RssItem> rssItems = new ArrayList<>();

    /**
     * Never null; empty when the feed has no items.
     */
    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }

    public void addRssItem(RssItem rssItem) {
        rssItems.add(rssItem);
    }
}
