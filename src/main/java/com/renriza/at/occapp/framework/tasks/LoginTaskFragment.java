/*
 * Logs in with a username and password in the background and reports the SoapLogin result to a
 * listener. The caller bundles the credentials and two flags into a LoginRequest, which is passed
 * as the task parameter. The worker checks connectivity and then calls AuthenticationService.login
 * with the flags in a fixed order. onFinished sends the result and any ApiError to the listener; a
 * recorded exception replaces the result with null and SERVICE_CONNECTION_FAILED. The fragment is
 * reused by tag through add.
 */
package com.renriza.at.occapp.framework.tasks;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogin;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

/**
 * A non-UI retained fragment to perform an asynchronous login operation.
 */
public class LoginTaskFragment
        extends AsyncTaskFragment<LoginTaskFragment.LoginRequest, SoapLogin, Void> {

    /**
     * Used as the FragmentManager tag, so add reuses one instance instead of adding duplicates.
     */
    private static final String TAG = LoginTaskFragment.class.getSimpleName();

    /*
     * STATIC CONSTRUCTORS
     */

    public static LoginTaskFragment add(FragmentManager manager) {
        LoginTaskFragment fragment = (LoginTaskFragment) manager.findFragmentByTag(TAG);

        // If the fragment is null then it is not currently retained
        if (fragment == null) {
            fragment = new LoginTaskFragment();
            // commit() schedules the add, so the returned fragment may not be attached yet.
            manager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }
        return fragment;
    }

    /*
     * TASK
     */

    protected class LoginTask extends SimpleWorkerTask {

        /**
         * Null on success. It is set only when there is no network, or in onFinished when an
         * exception was recorded.
         */
        private ApiError apiError = null;

        @Override
        protected void onStarted() {
            OnLoginListener listener = getListener();
            if (listener != null) {
                listener.onLoginStart();
            }
        }

        @Override
        protected void onFinished() {
            // A recorded exception overrides everything: the result becomes null, and the error
            // becomes SERVICE_CONNECTION_FAILED.
            if (hasException()) {
                mResult = null;
                this.apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnLoginListener listener = getListener();
            if (listener != null) {
                // On the no-network path the result is null and the error is NO_NETWORK. Otherwise
                // the error is null, and the result is whatever login returned.
                listener.onLoginComplete((SoapLogin)mResult, apiError);
            }
        }

        @Override
        protected SoapLogin runInBackground(LoginRequest... params) {
            if (!ConnectivityUtils.isConnected(getContext())) {
                this.apiError = ApiError.NO_NETWORK;
                return null;
            }

            // Only the first request is read; any further params are ignored. An empty array
            // throws ArrayIndexOutOfBoundsException.
            LoginRequest loginRequest = params[0];
            String username = loginRequest.username;
            String password = loginRequest.password;
            boolean isMySprintPlyingUsername = loginRequest.rememberMe;
            boolean isAppToBeRegistered = loginRequest.keepSignedIn;

            MobilityServiceProvider msp = OCCMobilityServiceProvider.getInstance();
            // The flags are passed by position: rememberMe fills the fourth argument and
            // keepSignedIn the fifth. No session exception is mapped here, unlike the other tasks.
            SoapLogin result = AuthenticationService.login(getContext(), msp, username, password, isMySprintPlyingUsername, isAppToBeRegistered);

            return result;
        }
    }

    /*
     * APP INTERFACE
     */

    public interface OnLoginListener {
        void onLoginStart();
        void onLoginComplete(SoapLogin result, ApiError error);
    }

    @Nullable
    protected OnLoginListener getListener() {
        try {
            // A target that does not implement OnLoginListener yields null, and the callbacks are
            // then skipped.
            return (OnLoginListener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /*
     * FRAGMENT LIFECYCLE
     */

    @Override
    protected AsyncTaskFragment.WorkerTask createTask() {
        // A fresh task starts with apiError null, so a previous NO_NETWORK error does not carry
        // over.
        return new LoginTask();
    }

    /*
     * REQUEST
     */
    public static class LoginRequest {
        /**
         * The fields are package-private, so the worker reads them directly. The constructor is
         * the only place this class sets them.
         */
        String username;
        String password;
        boolean rememberMe;
        boolean keepSignedIn;

        public LoginRequest(String username, String password, boolean rememberMe, boolean keepSignedIn) {
            this.username = username;
            this.password = password;
            this.rememberMe = rememberMe;
            this.keepSignedIn = keepSignedIn;
        }
    }
}
