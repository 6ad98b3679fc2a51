/*
 * Loads the customer's charging transactions between two dates in the background and reports them
 * to a listener. The worker renews the session, checks connectivity and calls ChargingService. It
 * splits the response into two parts: the OperationResult becomes the task result, and the
 * transaction list is stored through setData. onFinished reads both back and passes them, with any
 * ApiError, to the listener. Fragments are reused by tag through add, or bound to a target
 * fragment through newInstance.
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
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ApiError;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.OperationResult;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransaction;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapTransactionsResponse;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;

import java.util.Date;
import java.util.List;

/**
 * A retained task {@link Fragment} to perform an asynchronous GetListTransactionsTask operation.
 */
public class GetListTransactionsTaskFragment extends AsyncTaskFragment<Date, OperationResult, List<SoapTransaction>> {

    /**
     * Used as the FragmentManager tag, so add returns the already added instance instead of
     * creating a second one.
     */
    private static final String TAG = GetListTransactionsTaskFragment.class.getSimpleName();

    /*
     * STATIC CONSTRUCTORS
     */

    public static GetListTransactionsTaskFragment newInstance(Fragment target) {
        GetListTransactionsTaskFragment fragment = new GetListTransactionsTaskFragment();
        // Request code 0 goes with the target, and this class never reads it.
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    public static GetListTransactionsTaskFragment add(FragmentManager manager) {
        GetListTransactionsTaskFragment fragment = (GetListTransactionsTaskFragment) manager.findFragmentByTag(TAG);

        // If the fragment is null then it is not currently retained
        if (fragment == null) {
            fragment = new GetListTransactionsTaskFragment();
            // commit() only schedules the add, so the returned fragment may not be attached yet.
            // No target fragment is set on this path.
            manager.beginTransaction()
                    .add(fragment, TAG)
                    .commit();
        }
        return fragment;
    }

    /*
     * TASK
     */

    protected class GetListTransactionsTask extends SimpleWorkerTask {

        /**
         * Stays null on success. It is set by each failed check in runInBackground and replaced in
         * onFinished when an exception was recorded.
         */
        private ApiError apiError = null;

        @Override
        protected void onStarted() {
            OnGetListTransactionsListener listener = getListener();
            if (listener != null) {
                listener.onGetListTransactionsStart();
            }
        }

        @Override
        protected void onFinished() {

            // A recorded exception overrides any earlier error: the result is cleared, and the
            // listener sees SERVICE_CONNECTION_FAILED.
            if (hasException()) {
                mResult = null;
                apiError = ApiError.SERVICE_CONNECTION_FAILED;
            }

            OnGetListTransactionsListener listener = getListener();
            if (listener != null) {
                // The result and the list come from separate inherited slots, getResult and
                // getData, so both need casts. The list was filled by setData in runInBackground.
                listener.onGetListTransactionsComplete((OperationResult) getResult(), (List<SoapTransaction>)getData(), apiError);
            }

        }

        @Override
        protected OperationResult runInBackground(Date... params) {

            MobilityServiceProvider msp = OCCMobilityServiceProvider.getInstance();
            // Renewal is checked first, so when it fails the error is INVALID_SESSION even if the
            // device is also offline.
            if (!AuthenticationService.renewSession(getContext(), msp)) {
                this.apiError = ApiError.INVALID_SESSION;
                return null;
            }

            if (!ConnectivityUtils.isConnected(getContext())) {
                this.apiError = ApiError.NO_NETWORK;
                return null;
            }

            // The caller must pass at least two dates, start first and then end. Fewer params
            // throw ArrayIndexOutOfBoundsException before any service call.
            Date startDate = params[0];
            Date endDate = params[1];
            Customer customer = Session.getInstance().getCustomer(getContext());

            SoapTransactionsResponse response = null;
            try {
                // Only InvalidSessionException is mapped here, to INVALID_SESSION; other
                // exceptions are not caught in this method.
                response = ChargingService.getListTransactions(getContext(), msp, customer, startDate, endDate);
            } catch (InvalidSessionException e) {
                this.apiError = ApiError.INVALID_SESSION;
                return null;
            }
            if (response != null) {
                // setData runs before the return, so the list is stored by the time onFinished
                // reads getData.
                setData(response.getTransactions());
                return response.getResult();
            }
            // A null response returns a null result with apiError still null, so the listener then
            // gets null result, null data and null error.
            return null;
        }
    }

    /*
     * APP INTERFACE
     */

    public interface OnGetListTransactionsListener {
        void onGetListTransactionsStart();
        void onGetListTransactionsComplete(OperationResult result, List<SoapTransaction> data, ApiError error);
    }

    @Nullable
    protected OnGetListTransactionsListener getListener() {
        try {
            // A target that does not implement the listener gives null, so the callbacks are
            // skipped instead of throwing.
            return (OnGetListTransactionsListener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /*
     * FRAGMENT LIFECYCLE
     */

    @Override
    protected WorkerTask createTask() {
        // A fresh task starts with apiError null, so an earlier task's error does not leak into
        // this run.
        return new GetListTransactionsTask();
    }

}
