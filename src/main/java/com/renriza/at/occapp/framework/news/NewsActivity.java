package com.renriza.at.occapp.framework.news;

import android.os.Bundle;
import android.view.MenuItem;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.news.fragments.NewsFragment;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;

/**
 * Shows the news of the RSS feed in an expandable list. The headless NewsFragment loads the feed
 * and fills the list R.id.ExpList of this activity's layout.
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // adds the fragment once; after recreation the retained one is found by its tag
        NewsFragment.add(getSupportFragmentManager());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
