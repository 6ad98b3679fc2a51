/*
 * Ends a session in the background by passing a session id to AuthenticationService.logout and
 * reports the SoapLogout result to a listener. The worker checks connectivity only and then calls
 * logout directly. onFinished turns a recorded exception into a null result with
 * SERVICE_CONNECTION_FAILED. Otherwise it passes the result with NO_NETWORK or a null error. The
 * fragment is reused by tag through add.
 */
package com.renriza.at.occapp.framework.tasks;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapLogout;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

/**
 * A non-UI retained fragment to perform an asynchronous logout operation.
 */
public class LogoutTaskFragment
        extends AsyncTaskFragment<String, SoapLogout, Void> {

    /**
     * Used as the FragmentManager tag, so add returns one shared instance.
     */
    private static final String TAG = LogoutTaskFragment.class.getSimpleName();

    /*
     * STATIC CONSTRUCTORS
     */

    public static LogoutTaskFragment add(FragmentManager manager) {
        LogoutTaskFragment fragment = (LogoutTaskFragment) manager.findFragmentByTag(TAG);

        // If the fragment is null then it is not currently retained
        if (fragment == null) {
            fragment = new LogoutTaskFragment();
            // commit() schedules the add, so the fragment may not be attached when it is returned.
            manager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }
        return fragment;
    }

    /*
     * TASK
     */

    protected class LogoutTask extends SimpleWorkerTask {

        /**
         * Null on success. It is set when there is no network, or in onFinished when an exception
         * was recorded.
         */
        private ApiError apiError = null;

        @Override
        protected void onStarted() {
            OnLogoutListener listener = getListener();
            if (listener != null) {
                listener.onLogoutStart();
            }
        }

        protected boolean isConnectionException() {
            return mException instanceof ConnectionException;
        }

        @Override
        protected void onFinished() {
            // The recorded exception wins: the result is cleared, and SERVICE_CONNECTION_FAILED
            // replaces any earlier error.
            if (hasException()) {
                this.mResult = null;
                this.apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnLogoutListener listener = getListener();
            if (listener != null) {
                // The result is null whenever the error is set, and may also be null with a null
                // error if logout returned null.
                listener.onLogoutComplete((SoapLogout)mResult, apiError);
            }
        }

        @Override
        protected SoapLogout runInBackground(String... params) {

            if (!ConnectivityUtils.isConnected(getContext())) {
                this.apiError = ApiError.NO_NETWORK;
                return null;
            }

            // The first param must be the session id to end; an empty array throws
            // ArrayIndexOutOfBoundsException.
            String sessionId = params[0];
            MobilityServiceProvider msp = OCCMobilityServiceProvider.getInstance();
            // No exception is caught here, so any failure inside logout reaches onFinished only
            // through the inherited exception state.
            return AuthenticationService.logout(getContext(), msp, sessionId);
        }
    }

    /*
     * APP INTERFACE
     */

    public interface OnLogoutListener {
        void onLogoutStart();
        void onLogoutComplete(SoapLogout result, ApiError error);
    }

    @Nullable
    protected OnLogoutListener getListener() {
        try {
            // If the target does not implement OnLogoutListener, this returns null, and the
            // callbacks are skipped.
            return (OnLogoutListener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /*
     * FRAGMENT LIFECYCLE
     */

    @Override
    protected AsyncTaskFragment.WorkerTask createTask() {
        // Each new task starts with apiError null.
        return new LogoutTask();
    }

}
