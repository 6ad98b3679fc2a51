/*
 * Shows the questions of one FAQ category as an expandable list, with each question opening to its
 * answer. The category name and one-based id come from the launching intent. The content is read
 * from the FAQProvider instance that FAQActivity created, so this screen relies on that load
 * having run first.
 */
package com.renriza.at.occapp.framework.faq;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.faq.model.FAQCategory;
import com.renriza.at.occapp.framework.faq.model.FAQProvider;
import com.renriza.at.occapp.framework.faq.model.QuestionItem;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;

import java.util.ArrayList;

public class CategoryActivity extends BaseActivity {

    /**
     * Same key strings as FAQActivity.EXTRA_CATEGORY and EXTRA_CATEGORY_ID, which that activity
     * uses to launch this one.
     */
    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_CATEGORY_ID = "category_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);
        ExpandableListView ExpList = (ExpandableListView) findViewById(R.id.ExpList);
        TextView header = (TextView) findViewById(R.id.header);
        Bundle extras = getIntent().getExtras();
        int categoryId = 0;
        if(extras !=null) {
            String category = extras.getString(EXTRA_CATEGORY);
            categoryId = extras.getInt(EXTRA_CATEGORY_ID);
            header.setText(category);

            String activityTitle = extras.getString(FAQActivity.EXTRA_ACTIVITY_TITLE, getString(R.string.faq));
            setTitle(activityTitle);
        }

        FAQCategory[] categories = FAQProvider.getInstance().getContent();
        // Ids are one-based because FAQActivity sends position + 1, so the first category (id 1)
        // is index 0.
        FAQCategory category = categories[categoryId - 1];
        String[] questions = category.getQuestions();
        String[] answers = category.getAnswers();

        ArrayList<QuestionItem> itemsList = new ArrayList<>(questions.length);
        // Questions and answers are paired by index, so the answers array must be at least as long
        // as the questions array.
        for(int i = 0; i < questions.length; i++){
            itemsList.add(new QuestionItem(questions[i], answers[i]));
        }

        ExpandableListAdapter adapter = new ExpandableListAdapter(CategoryActivity.this,itemsList);
        ExpList.setAdapter(adapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
