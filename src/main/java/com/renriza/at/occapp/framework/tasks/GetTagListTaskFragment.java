/*
 * Fetches the customer's card list in the background through AuthenticationService.getCards and
 * reports it to a listener. Unlike the reservation and transaction tasks, the worker does not
 * renew the session first; it only checks connectivity. It maps an InvalidSessionException to
 * INVALID_SESSION. There are two ways to add the fragment by tag. add(Fragment) uses the target's
 * own FragmentManager and sets that target on a new instance. add(FragmentManager) creates an
 * instance without a target. onFinished passes the list and any ApiError to the listener returned
 * by getCallbackTarget.
 */
package com.renriza.at.occapp.framework.tasks;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.AuthenticationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapCard;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

import java.util.List;

/**
 * A non-UI retained fragment to perform an asynchronous getting tag list operation.
 */
public class GetTagListTaskFragment
        extends AsyncTaskFragment<Void, List<SoapCard>, Void> {

    /**
     * Used as the FragmentManager tag, so both add overloads find and reuse the same instance.
     */
    private static final String TAG = GetTagListTaskFragment.class.getSimpleName();

    /*
     * STATIC CONSTRUCTORS
     */

    public static GetTagListTaskFragment newInstance(Fragment target) {
        GetTagListTaskFragment fragment = new GetTagListTaskFragment();
        // Request code 0 is passed, and nothing here reads it.
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    public static GetTagListTaskFragment add(Fragment target) {
        // The target must already be attached so that getFragmentManager returns a manager.
        // Otherwise the lookup on the next line has nothing to call.
        FragmentManager manager = target.getFragmentManager();

        GetTagListTaskFragment fragment = (GetTagListTaskFragment) manager.findFragmentByTag(TAG);

        // If the fragment is null then it is not currently retained
        if (fragment == null) {
            // Only a newly created fragment gets this target. A fragment found by tag keeps
            // whatever target it already had.
            fragment = newInstance(target);
            manager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }
        return fragment;
    }

    public static GetTagListTaskFragment add(FragmentManager manager) {
        GetTagListTaskFragment fragment = (GetTagListTaskFragment) manager.findFragmentByTag(TAG);

        // If the fragment is null then it is not currently retained
        if (fragment == null) {
            // An instance created here has no target fragment set.
            fragment = new GetTagListTaskFragment();
            // commit() schedules the add, so the fragment may not be attached yet when it is
            // returned.
            manager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }
        return fragment;
    }

    /*
     * TASK
     */

    protected class GetTagTask extends SimpleWorkerTask {

        /**
         * Null means success. A failed check in runInBackground sets it, and onFinished overwrites
         * it when an exception was recorded.
         */
        private ApiError apiError = null;

        @Override
        protected void onStarted() {
            OnGetTagListener listener = getListener();
            if (listener != null) {
                listener.onGettingTagStart();
            }
        }

        @Override
        protected void onFinished() {
            // A recorded exception takes priority: the list is dropped, and
            // SERVICE_CONNECTION_FAILED is reported.
            if (hasException()) {
                mResult = null;
                this.apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnGetTagListener listener = getListener();
            if (listener != null) {
                // The list is null whenever the error is set, and may also be null with no error
                // if getCards returned null.
                listener.onGettingTagComplete((List<SoapCard>)mResult, apiError);
            }
        }

        @Override
        protected List<SoapCard> runInBackground(Void... params) {

            // Connectivity is the only check before the call; the session is not renewed first.
            if (!ConnectivityUtils.isConnected(getContext())) {
                this.apiError = ApiError.NO_NETWORK;
                return null;
            }

            Customer customer = Session.getInstance().getCustomer(getContext());
            MobilityServiceProvider msp = OCCMobilityServiceProvider.getInstance();

            List<SoapCard> result = null;

            try {
                // An InvalidSessionException from getCards becomes INVALID_SESSION with a null
                // list; other exceptions are not caught here.
                result = AuthenticationService.getCards(getContext(), msp, customer);
            } catch (InvalidSessionException e) {
                this.apiError = ApiError.INVALID_SESSION;
                return null;
            }
            return result;
        }
    }

    /*
     * APP INTERFACE
     */

    public interface OnGetTagListener {
        void onGettingTagStart();
        void onGettingTagComplete(List<SoapCard> result, ApiError error);
    }

    @Nullable
    protected OnGetTagListener getListener() {
        try {
            // If the target does not implement OnGetTagListener, this returns null and the
            // callbacks are skipped.
            return (OnGetTagListener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /*
     * FRAGMENT LIFECYCLE
     */

    @Override
    protected AsyncTaskFragment.WorkerTask createTask() {
        // A new task begins with apiError null, so no error survives from a previous task object.
        return new GetTagTask();
    }
}
