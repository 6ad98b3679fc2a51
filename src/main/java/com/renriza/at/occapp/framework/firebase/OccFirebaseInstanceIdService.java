package com.renriza.at.occapp.framework.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase Service, that is called after a token refresh
 */

public class OccFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Called when the instance ID token changes; after the default handling, this override only
     * logs the event.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d("AuthenticationService", "Token refreshed");
    }

}
