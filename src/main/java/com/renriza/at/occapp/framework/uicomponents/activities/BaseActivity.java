package com.renriza.at.occapp.framework.uicomponents.activities;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's activities. It keeps the support fragment manager at hand and shows the
 * home button as "up"; subclasses handle android.R.id.home themselves.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected FragmentManager fragmentMng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentMng = getSupportFragmentManager();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
