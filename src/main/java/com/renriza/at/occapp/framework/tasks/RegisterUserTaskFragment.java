/*
 * Registers a new user account on a worker task and reports start and completion to a listener.
 * add() reuses the instance already registered under TAG in the given FragmentManager and sets no
 * target fragment. The caller must start it with first name, last name, email and plain password,
 * in that order. The worker checks connectivity, then calls AuthenticationService.registerUser,
 * and onFinished hands the result and an ApiError to the listener, with any exception turned into
 * a null result.
 */
package com.renriza.at.occapp.framework.tasks;

import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.mobileappregisterservice.model.SoapRegisterServiceResult;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

public class RegisterUserTaskFragment
    extends AsyncTaskFragment<String, SoapRegisterServiceResult, Void> {

    // constants
    private static final String TAG = RegisterUserTaskFragment.class.getSimpleName();

    // construction
    public static RegisterUserTaskFragment add(FragmentManager fm) {
        RegisterUserTaskFragment fragment = (RegisterUserTaskFragment)fm.findFragmentByTag(TAG);
        if(fragment == null) {
            fragment = new RegisterUserTaskFragment();
            fm.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    // public API
    @Override
    protected WorkerTask createTask() {
        return new RegisterUserTask();
    }

    // - task
    protected class RegisterUserTask extends SimpleWorkerTask {

        /**
         * Null means no error was recorded; it is set to NO_NETWORK in runInBackground or
         * SERVICE_CONNECTION_FAILED in onFinished, and it lives as long as this task instance.
         */
        private ApiError apiError = null;

        @Override
        protected SoapRegisterServiceResult runInBackground(String... params) {
            // Connectivity is checked before any param is read, so an offline run makes no service
            // call and ends with a null result and NO_NETWORK.
            if (!ConnectivityUtils.isConnected(getContext())) {
                apiError = ApiError.NO_NETWORK;
                return null;
            }

            // parse params (put there by start() call)
            String firstName = params[0];
            // The index order is fixed, so start() must receive at least four strings in this
            // exact order.
            String lastName = params[1];
            String email = params[2];
            String plainPassword = params[3];

            // get, set up and initiate service operation
            MobilityServiceProvider provider = OCCMobilityServiceProvider.getInstance();
            return AuthenticationService.registerUser(getContext(), provider, firstName, lastName, email, plainPassword);
        }

        @Override
        protected void onStarted() {
            OnRegisterUserListener listener = getListener();
            if(listener != null) {
                listener.onRegisterUserStart();
            }
        }

        @Override
        protected void onFinished() {
            // An exception overrides both values: the listener then always gets a null result with
            // SERVICE_CONNECTION_FAILED.
            if (hasException()) {
                mResult = null;
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnRegisterUserListener listener = getListener();
            if (listener != null) {
                listener.onRegisterUserComplete(mResult, apiError);
            }
        }
    }

    // - listener
    public interface OnRegisterUserListener {
        void onRegisterUserStart();

        void onRegisterUserComplete(SoapRegisterServiceResult actionResult, ApiError apiError);
    }

    protected OnRegisterUserListener getListener() {
        // The cast failure is caught, so a target that does not implement the listener gets no
        // callbacks instead of crashing the task.
        try { return (OnRegisterUserListener)getCallbackTarget(); }
        catch(ClassCastException e) { return null; }
    }
}
