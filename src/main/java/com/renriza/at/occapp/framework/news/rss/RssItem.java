package com.renriza.at.occapp.framework.news.rss;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item of an RSS feed. Title and description are empty rather than null when the feed leaves
 * them out; the description may hold HTML.
 */
public class RssItem {

    private static final String TAG = "RssItem";
    /**
     * RFC 822 date as used by RSS 2.0, e.g. "Tue, 10 Jun 2003 04:00:00 GMT". The zone may also be
     * given as an offset like "+0200".
     */
    private static final String RFC_822_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";

    private String title = "";
    private String description = "";
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null when the item had no date or it could not be read.
     */
    public Date getPubDate() {
        return pubDate;
    }

    /**
     * Parses an RFC 822 date; an unreadable date leaves the date unset.
     */
    public void setPubDate(String pubDate) {
        try {
            // SimpleDateFormat is not thread-safe, so each call uses its own instance
            this.pubDate = new SimpleDateFormat(RFC_822_PATTERN, Locale.US).parse(pubDate.trim());
        } catch (ParseException e) {
            Log.w(TAG, "Unreadable pubDate: " + pubDate);
            this.pubDate = null;
        }
    }
}
