/*
 * Runs one charge action on a worker task and reports the outcome and a charging session to the
 * target fragment. add() keeps a single headless instance under TAG, start() hands the
 * ChargeAction on to the base class, and createTask() supplies the worker that does the job. The
 * worker calls ChargingService and, when an OCC or EVSE_POI action succeeds, stores a
 * ChargingSession as the task data, either fetched from the server or built from the action's
 * station info. onFinished and onCanceled turn exceptions or cancellation into a
 * ChargeActionResult and pass it, with the data, to the listener. An invalid session clears the
 * stored customer and ends the run with a null result.
 */
package com.renriza.at.occapp.framework.tasks;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.ChargeAction;
import com.renriza.at.occapp.framework.domain.model.ChargingMethodType;
import com.renriza.at.occapp.framework.domain.model.ChargingSession;
import com.renriza.at.occapp.framework.domain.model.ChargingStationProvider;
import com.renriza.at.occapp.framework.domain.model.Customer;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.ChargeActionResult;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.io.connectors.exceptions.InvalidSessionException;

public class PerformChargeActionTaskFragment
    extends AsyncTaskFragment<ChargeAction, ChargeActionResult, ChargingSession> {
    private static final String LOG_TAG = PerformChargeActionTaskFragment.class.getSimpleName();

    /**
     * Public so callers can find the fragment in the FragmentManager; add() uses the same tag,
     * which is why only one instance exists per manager.
     */
    public static final String TAG = "PerformChargeActionTaskFragment";

    // construction & lifecycle
    public static PerformChargeActionTaskFragment add(Fragment parent) {
        // Looking up TAG first means repeated calls reuse the fragment already added. Its target
        // becomes the caller, so a fragment that replaces an earlier one gets the results.
        FragmentManager fragmentManager = parent.getFragmentManager();
        PerformChargeActionTaskFragment fragment =
            (PerformChargeActionTaskFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PerformChargeActionTaskFragment();
            fragmentManager
                  .beginTransaction()
                  .add(fragment, TAG)
                  .commit();
        }
        fragment.setTargetFragment(parent, 0);

        return fragment;
    }

    /**
     * This fragment holds no resources of its own, so there is nothing to release.
     */
    @Override
    protected void onReleaseResources() { }

    // public API
    @Override
    public void start(ChargeAction... params) {
        // Params are passed through unchanged; the worker reads only params[0].
        super.start(params);
    }

    @Override
    protected WorkerTask createTask() {
        return new PerformChargeActionTask();
    }

    // - task
    protected class PerformChargeActionTask extends SimpleWorkerTask {

        @Override
        protected ChargeActionResult runInBackground(ChargeAction... params) {

            MobilityServiceProvider mobilityServiceProvider = OCCMobilityServiceProvider.getInstance();
            // The customer is read from the Session at the start of each run, so a customer
            // cleared by an earlier invalid session is not reused.
            Customer customer = Session.getInstance().getCustomer(getContext());

            // first, perform the charge action
            ChargeAction chargeAction = params[0];
            ChargeActionResult actionResult;
            try {
                actionResult = ChargingService.performChargeAction(
                    getContext(),
                    mobilityServiceProvider,
                    customer,
                    chargeAction);
            }
            catch (InvalidSessionException e) {
                Session.getInstance().clearCustomer(getContext());
                return null;
            }

            // Only OCC and EVSE_POI actions produce session data; for any other method the action
            // result is returned and the data is left as it was.
            if (ChargingMethodType.OCC.equals(chargeAction.getChargingMethod())) {
                // query and retrieve charging session details from server if
                // action has been successfully performed
                if (ChargeActionResult.SUCCESS.equals(actionResult)) {
                    try {
                        // Cancellation is checked before the second server call, so a cancelled
                        // task skips the session fetch and returns null.
                        if(isCancelled()) {
                            return null;
                        }
                        // In EVSE POI mode nothing is fetched, the data stays null, and the
                        // default session below is built instead.
                        if (!mobilityServiceProvider.infoServiceOverEVSEPOI()) {
                            // in old mode, charging session info is retrieved
                            // from server
                            this.setData(
                               ChargingService.getChargingSession(
                                getContext(),
                                mobilityServiceProvider,
                                customer,
                                chargeAction));
                        }
                    }
                    catch (RuntimeException e) {
                        // A runtime failure while fetching is logged and swallowed; clearing the
                        // data makes the fallback below build a default session, and the SUCCESS
                        // result is still returned.
                        this.setData(null);
                        Log.e(LOG_TAG, "Error occurred while getting charging session", e);
                    }
                    catch (InvalidSessionException e) {
                        // An invalid session during the fetch clears the customer and returns
                        // null, even though the charge action itself already succeeded.
                        Session.getInstance().clearCustomer(getContext());
                        return null;
                    }
                    // generate a default charging session
                    if (this.getData() == null) {
                        // The fallback session is built from the action's own provider, station
                        // key and connector key, so the listener gets a session for that connector
                        // even without server details.
                        ChargingStationProvider serverProviderID =
                            chargeAction.getChargingStationInfo().getProvider();
                        String serverStationID = chargeAction.getChargingStationInfo().getStationKey();
                        int serverConnectorID = chargeAction.getConnectorKey();
                        this.setData(new ChargingSession(
                            serverProviderID,
                            serverStationID,
                            serverConnectorID));
                    }
                }
            } else if (ChargingMethodType.EVSE_POI.equals(chargeAction.getChargingMethod())) {
                if (ChargeActionResult.SUCCESS.equals(actionResult)) {
                    // A session that is already set as data is kept; a new one is built only when
                    // there is none.
                    if (this.getData() == null) {
                        ChargingStationProvider serverProviderID =
                            chargeAction.getChargingStationInfo().getProvider();
                        String serverStationID = chargeAction.getChargingStationInfo().getStationKey();
                        int serverConnectorID = chargeAction.getConnectorKey();
                        String EVSEid = chargeAction.getEvseId();
                        // Unlike the OCC fallback, this session also carries the action's EVSE id.
                        this.setData(new ChargingSession(
                                serverProviderID,
                                serverStationID,
                                serverConnectorID,
                                EVSEid));
                    }
                }
            }

            return actionResult;
        }

        protected boolean isConnectionException() {
            // Lets onFinished tell network failures apart from other exceptions stored in
            // mException.
            return (mException instanceof ConnectionException);
        }

        @Override
        protected void onCanceled() {
            // Cancellation always reports FAIL, together with whatever session data was set before
            // the cancel.
            mResult = ChargeActionResult.FAIL;
            OnPerformChargeActionTaskListener listener = getListener();
            if(listener != null) {
                listener.onPerformChargeActionTaskComplete(getResult(), getData());
            }
        }

        @Override
        protected void onFinished() {
            if (hasException()) {
                // Any exception replaces the result: a ConnectionException gives CONNECTION_ERROR,
                // every other exception gives FAIL.
                mResult = isConnectionException() ?
                          ChargeActionResult.CONNECTION_ERROR :
                          ChargeActionResult.FAIL;
            }

            OnPerformChargeActionTaskListener listener = getListener();
            if (listener != null) {
                listener.onPerformChargeActionTaskComplete(getResult(), getData());
            }

            // convert some unavoidable errors to connection error
            if (getResult() != null) {
                // This runs after the listener call, so the listener receives the unconverted
                // value; only later reads of getResult() see CONNECTION_ERROR.
                switch(getResult()) {
                    case CHARGING_SERVICE_URI_NOT_AVAILABLE:
                    case INVALID_CONNECTOR_STATUS:
                        mResult = ChargeActionResult.CONNECTION_ERROR;
                        break;
                }
            }
        }
    }

    // - callback interface
    public interface OnPerformChargeActionTaskListener {

        void onPerformChargeActionTaskComplete(ChargeActionResult result, ChargingSession chargingSession);
    }

    // - other
    protected OnPerformChargeActionTaskListener getListener() {
        // Returns null when the callback target does not implement the listener, so a target of
        // another type simply gets no callback.
        try
        { return (OnPerformChargeActionTaskListener)getCallbackTarget(); }
        catch(ClassCastException e)
        { return null; }
    }

    @Override
    protected Integer timeOut() {
        // The timeout comes from the provider configuration rather than being fixed in this class.
        return OCCMobilityServiceProvider.getInstance().getOperationTimeOut();
    }
}
