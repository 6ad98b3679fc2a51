/*
 * Shows the about screen as an expandable list of sections from
 * OCCMobilityServiceProvider.getAboutSections(), drawn by ExpandableListAdapter. Tapping a group
 * whose section lacks simple content opens FAQActivity instead of expanding it, passing a resource
 * prefix and the section title with only its first letter uppercase. The home item in the action
 * bar closes the activity.
 */
package com.renriza.at.occapp.framework.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.about.model.AboutSection;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.faq.FAQActivity;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;

import java.util.List;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.ExpList);
        // findViewById returns null when the layout has no view with this id, and then no list
        // setup is done.
        if (expandableListView != null) {
            final List<AboutSection> items = OCCMobilityServiceProvider.getAboutSections();
            expandableListView.setAdapter(new ExpandableListAdapter(this, items));
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    AboutSection item = items.get(groupPosition);
                    // Returning true consumes the click so the group does not expand; returning
                    // false lets the list expand it as usual.
                    if (!item.isHasSimpleContent()) {
                        Intent intent = new Intent(AboutActivity.this, FAQActivity.class);
                        intent.putExtra("res_prefix", "data_protection");
                        //make first letter of a section item title uppercase, the rest lowercase
                        String sectionItemName = item.getTitle();
                        // Needs a non-empty title because ch[0] is read directly; for example
                        // "DATA PROTECTION" becomes "data protection" and then "Data protection".
                        char[] ch = sectionItemName.toLowerCase().toCharArray();
                        ch[0] = Character.toUpperCase(ch[0]);
                        intent.putExtra("activityTitle", new String(ch));
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the action bar's home/up button; finishing closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
