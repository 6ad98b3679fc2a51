package com.renriza.at.occapp.framework.onboarding;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.ui.LoginActivity;
import com.renriza.at.occapp.framework.utils.PrefUtils;

/**
 * This class accepts JavaScript calls from the onboarding html page.
 */
public class WebAppInterface {

    private Context context;

    /**
     * Package-private, so only classes in this package can create the bridge.
     */
    WebAppInterface(Context context){
        this.context = context;

    }

    /**
     * Gets called by the JavaScript within the onboarding html when clicking the
     * confirmation button, which redirects into another activities depending to
     * the state of everRun and hasLogin flag.
     */
    @JavascriptInterface
    public void intentToMapView() {

        // This is read before the flag is set below, so the first confirmation still sees false
        // and skips the login screen.
        boolean everRun = PrefUtils.didEverRun(context);

        PrefUtils.setDidEverRun(context, true);

        // Any other context only gets the flag set; nothing is started or finished.
        if (context instanceof OnboardingActivity) {

            OnboardingActivity activity = (OnboardingActivity) context;
            if(everRun){
                if(OCCMobilityServiceProvider.getInstance().hasInitialLogin()) {
                    Intent intent = new Intent(activity, LoginActivity.class);

                    intent.putExtra("showLoginLater", true);
                    activity.startActivity(intent);
                }

            }
            // Onboarding ends in every branch, whether or not the login screen was started.
            activity.finish();
        }
    }
}
