/*
 * Fragment that downloads an RSS feed in the background and shows its items in the activity's
 * expandable list. When the activity is created, it starts the task with the feed URL from
 * resources. The base class runs RssFeedTask: its runInBackground reads the feed through
 * RssReader, and its onFinished installs a new adapter when the result and the items allow it.
 * updateUI is called when the task starts and when it finishes, setting the activity's progress
 * bar from isRunning.
 */
package com.renriza.at.occapp.framework.news.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.news.ExpandableListAdapter;
import com.renriza.at.occapp.framework.news.rss.RssFeed;
import com.renriza.at.occapp.framework.news.rss.RssItem;
import com.renriza.at.occapp.framework.news.rss.RssReader;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class NewsFragment extends AsyncTaskFragment<String, Boolean, Void> {

    public static final String TAG = "NewsFragment";

    protected class RssFeedTask extends AsyncTaskFragment<String, Boolean, Void>.SimpleWorkerTask {

        private String cUrl = null;
        private ArrayList<RssItem> rssItems;

        @Override
        protected void onStarted() {
            updateUI();
        }

        private boolean isConnectionError() {
            return getException() != null && getException() instanceof ConnectionException;
        }

        @Override
        protected Boolean runInBackground(String... urls) {
            // Only the first URL is used, so start must be given at least one parameter.
            cUrl = urls[0];

            try {
                // Malformed URLs, parse errors and I/O errors below all end in a false result and
                // leave rssItems null.
                RssFeed rssFeed = RssReader.read(new URL(cUrl));
                rssItems = rssFeed.getRssItems();


            } catch (MalformedURLException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
                return false;
            } catch (SAXException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onFinished() {
            updateUI();
            // After an exception, the result becomes false for a ConnectionException and true for
            // any other kind. rssItems stays null if reading never completed, so the guard below
            // still skips the update.
            if (hasException()) {
                setResult(!isConnectionError());
            }
            final boolean doUpdate = getResult();
            // The adapter is replaced only when there are items and the fragment still has an
            // activity; an empty feed keeps whatever the list already shows.
            if (doUpdate && rssItems != null && rssItems.size() > 0 && getActivity() != null) {

                // creating the adapter
                ExpandableListAdapter mMenuAdapter = new ExpandableListAdapter(getActivity(), rssItems);

                // setting list adapter
                ExpandableListView expandList = (ExpandableListView) getActivity().findViewById(R.id.ExpList);

                expandList.setAdapter(mMenuAdapter);
            }
        }
    }

    /**
     * static factory to get a NewsFragment from the FragmentManager or create it if it does not exist
     */
    public static NewsFragment add(final FragmentManager fm) {
        // The commit is asynchronous, so a newly created fragment may not be attached yet when the
        // caller receives it.
        NewsFragment taskFragment = (NewsFragment) fm.findFragmentByTag(TAG);
        if (taskFragment == null) {
            taskFragment = new NewsFragment();
            fm.beginTransaction().add(taskFragment, TAG).commit();
        }
        return taskFragment;
    }

    @Override
    protected AsyncTaskFragment<String, Boolean, Void>.WorkerTask createTask() {
        return new RssFeedTask();
    }

    @Override
    public void start(String... params) {
        super.start(params);
    }

    public void updateUI() {
        final Activity a = getActivity();
        if (a != null) {
            a.setProgressBarVisibility(isRunning());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        start(getString(R.string.news_rss_feed_url));
    }
}
