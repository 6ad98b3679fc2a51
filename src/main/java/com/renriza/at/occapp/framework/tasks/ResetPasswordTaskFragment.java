/*
 * Changes the user's password on a worker task and reports start and completion to a listener.
 * add() reuses the instance tagged with the class's simple name in the given FragmentManager and
 * sets no target fragment. The caller starts it with the old password and then the new one. The
 * worker checks connectivity and calls AuthenticationService.resetUserPassword, and onFinished
 * passes the result and an ApiError to the listener.
 */
package com.renriza.at.occapp.framework.tasks;

import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

public class ResetPasswordTaskFragment
    extends AsyncTaskFragment<String, SoapRegisterServiceResult, Void> {

    // constants
    private static final String TAG = ResetPasswordTaskFragment.class.getSimpleName();

    // construction
    public static ResetPasswordTaskFragment add(FragmentManager fm) {
        ResetPasswordTaskFragment fragment = (ResetPasswordTaskFragment)fm.findFragmentByTag(TAG);
        if(fragment == null) {
            fragment = new ResetPasswordTaskFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    // public API
    @Override
    protected WorkerTask createTask() {
        // The worker that performs the password change.
        return new ChangePasswordTask();
    }

    // - task
    protected class ChangePasswordTask extends SimpleWorkerTask {

        /**
         * Null means no error was recorded; it is set to NO_NETWORK when offline or
         * SERVICE_CONNECTION_FAILED after an exception.
         */
        private ApiError apiError = null;

        @Override
        protected SoapRegisterServiceResult runInBackground(String... params) {
            // Checking connectivity first avoids the service call when offline and gives a null
            // result with NO_NETWORK.
            if (!ConnectivityUtils.isConnected(getContext())) {
                apiError = ApiError.NO_NETWORK;
                return null;
            }

            // parse params (put there by start() call)
            String oldPassword = params[0];
            // Requires at least two params, old password first; swapping them would send the new
            // password as the old one.
            String newPassword = params[1];

            // get, set up and initiate service operation
            MobilityServiceProvider provider = OCCMobilityServiceProvider.getInstance();
            return AuthenticationService.resetUserPassword(getContext(), provider, oldPassword, newPassword);
        }

        @Override
        protected void onStarted() {
            OnResetPasswordListener listener = getListener();
            if(listener != null) {
                listener.onResetPasswordStart();
            }
        }

        protected boolean isConnectionException() {
            return (mException instanceof ConnectionException);
        }

        @Override
        protected void onFinished() {
            // Any exception, of any type, clears the result and reports SERVICE_CONNECTION_FAILED.
            if (hasException()) {
                mResult = null;
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnResetPasswordListener listener = getListener();
            if (listener != null) {
                listener.onResetPasswordComplete(mResult, apiError);
            }
        }
    }

    // - listener
    public interface OnResetPasswordListener {
        void onResetPasswordStart();

        void onResetPasswordComplete(SoapRegisterServiceResult actionResult, ApiError apiError);
    }

    protected OnResetPasswordListener getListener() {
        // Returns null when the callback target does not implement the listener, and the callers
        // skip the callback in that case.
        try { return (OnResetPasswordListener)getCallbackTarget(); }
        catch(ClassCastException e) { return null; }
    }
}
