/*
 * Lists FAQ categories and opens CategoryActivity for the one tapped. On create it builds all FAQ
 * content from string-array resources whose names may carry a prefix from the intent. It wraps
 * that content in a FAQProvider, which becomes the shared instance CategoryActivity reads, and
 * finishes at once if any category's arrays are missing.
 */
package com.renriza.at.occapp.framework.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.faq.model.FAQCategory;
import com.renriza.at.occapp.framework.faq.model.FAQProvider;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;

public class FAQActivity extends BaseActivity {

    public static final String EXTRA_ACTIVITY_TITLE = "activityTitle";

    /**
     * Extra key for the category name string
     */
    public static final String EXTRA_CATEGORY = "category";

    /**
     * Extra key for the category id integer
     */
    public static final String EXTRA_CATEGORY_ID = "category_id";


    /**
     * Prefix for faq resources. Can be set in Intent bundle by setting the EXTRA_RESOURCE_PREFIX.
     */
    public static final String EXTRA_RESOURCE_PREFIX = "res_prefix";

    /**
     * Optional resource-name prefix; null means resource names are used without a prefix.
     */
    private String resPrefix = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            resPrefix = extras.getString(EXTRA_RESOURCE_PREFIX);
            String activityTitle = extras.getString(EXTRA_ACTIVITY_TITLE, getString(R.string.faq));
            setTitle(activityTitle);
        }

        ListView listView = (ListView) findViewById(R.id.listView);

        // The load must happen here, before any category can be opened, because it registers the
        // provider instance the category screen reads.
        FAQProvider faq = loadFaq();
        if (faq == null) {
            finish();
            return;
        }
        String[] categories = faq.getCategories();


        CategoriesAdapter mAdapter = new CategoriesAdapter(FAQActivity.this, categories);
        listView.setAdapter(mAdapter);

        // Based on item add info to intent
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent myIntent = new Intent(FAQActivity.this, CategoryActivity.class);
                myIntent.putExtra(EXTRA_CATEGORY,categories[position].toUpperCase());
                // Sends a one-based id, and CategoryActivity subtracts one to index the content
                // array.
                myIntent.putExtra(EXTRA_CATEGORY_ID, position + 1);
                // Passes the current title on for the category screen, which falls back to
                // R.string.faq when the extra is absent.
                myIntent.putExtra(EXTRA_ACTIVITY_TITLE, getTitle());

                startActivity(myIntent);

            }
        });
    }

    private FAQProvider loadFaq() {
        // With prefix "shop" the names become "shop_categories", "shop_category1_questions" and so
        // on; with no prefix they are "categories", "category1_questions".
        String prefix = (resPrefix == null) ? "" : resPrefix + "_";
        String categoriesId = prefix + "categories";

        String[] categories = getResources().getStringArray(
                getResources().getIdentifier(categoriesId, "array", getPackageName()));

        FAQCategory[] faqCategories = new FAQCategory[categories.length];
        for (int i = 0; i < categories.length; i++) {
            // Category arrays are numbered from 1, so index 0 looks up "category1_questions" and
            // "category1_answers".
            String questionsId = prefix + "category" + (i + 1) + "_questions";
            String answersId = prefix + "category" + (i + 1) + "_answers";
            int questionsResId = getResources().getIdentifier(questionsId, "array", getPackageName());
            int answersResId = getResources().getIdentifier(answersId, "array", getPackageName());

            // getIdentifier returns 0 for a missing resource, so one missing array for any
            // category aborts the whole load with null.
            if (questionsResId == 0 || answersResId == 0) {
                return null;
            }

            String[] questions = getResources().getStringArray(questionsResId);
            String[] answers = getResources().getStringArray(answersResId);
            faqCategories[i] = new FAQCategory(questions, answers);
        }
        return new FAQProvider(categories, faqCategories);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button simply closes this screen.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
