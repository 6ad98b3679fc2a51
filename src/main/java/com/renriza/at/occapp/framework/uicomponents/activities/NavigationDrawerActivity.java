package com.renriza.at.occapp.framework.uicomponents.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.renriza.at.occapp.framework.R;

/**
 * Activity with a left navigation drawer. It sets its own content view: subclasses put their
 * content into R.id.content_frame and the menu into R.id.left_drawer. The home button opens and
 * closes the drawer.
 */
public abstract class NavigationDrawerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private View drawerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.left_drawer);
    }

    protected void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawerView)) {
                closeDrawer();
            } else {
                drawerLayout.openDrawer(drawerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
