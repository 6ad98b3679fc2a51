/*
 * Shows the bundled onboarding HTML page in a WebView with JavaScript on, and exposes a
 * WebAppInterface to the page under the name Android so that the page can close this screen. An
 * intent extra decides whether the up arrow shows and whether the back key leaves.
 */
package com.renriza.at.occapp.framework.onboarding;

import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;

public class OnboardingActivity extends BaseActivity {

    public static final String ARG_BACK_NAVIGATION_ENABLED = "backNavigationEnabled";
    private boolean backNavigationEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            backNavigationEnabled = getIntent().getBooleanExtra(ARG_BACK_NAVIGATION_ENABLED, false);
            actionBar.setDisplayHomeAsUpEnabled(backNavigationEnabled);
        }

        setContentView(R.layout.activity_onboarding);
        WebView myWebView = (WebView) findViewById(R.id.onboardingWebView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page calls intentToMapView through this name, and that call finishes the activity.
        // The bridge and JavaScript are both set up before loadUrl, so the page's scripts have
        // them from the start.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        myWebView.loadUrl("file:///android_asset/onboarding.html");
    }

    @Override
    public void onBackPressed() {
        // When back navigation is off, the back key only shows a toast asking the user to accept,
        // so the page's confirm button is the way out.
        if (!backNavigationEnabled) {
            Toast.makeText(this, R.string.onboarding_accept, Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }
}
