package com.renriza.at.occapp.framework.news.rss;

import java.util.ArrayList;

/**
 * The channel of an RSS feed with its items in feed order.
 */
public class RssFeed {

    private String title;
    private String link;
    private String description;
    private final ArrayList<RssItem> rssItems = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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
