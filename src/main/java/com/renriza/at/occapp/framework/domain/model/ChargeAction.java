/*
 * Describes one requested charge action, such as start or stop, for a station connector, and
 * decides whether a type of action may be triggered for a connector status. Callers build it with
 * an action type, then fill in station, connector, charging method, EVSE id and source through
 * setters. It is passed between Android components as a Parcelable, so writeToParcel and the
 * private Parcel constructor must keep the same field order.
 */
package com.renriza.at.occapp.framework.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChargeAction implements Parcelable {
    /**
     * Status whitelists, filled once in the static block and read only by canBeTriggered.
     */
    private static final List<ConnectorStatus> sAllowedConnectorStatusForChargingStart;
    private static final List<ConnectorStatus> sAllowedConnectorStatusForChargingStop;

    static {
        sAllowedConnectorStatusForChargingStart = new ArrayList();
        sAllowedConnectorStatusForChargingStart.add(ConnectorStatus.NOCHARGE);
        sAllowedConnectorStatusForChargingStart.add(ConnectorStatus.RESERVED);
        sAllowedConnectorStatusForChargingStop = new ArrayList();
        sAllowedConnectorStatusForChargingStop.add(ConnectorStatus.CHARGING);
        sAllowedConnectorStatusForChargingStop.add(ConnectorStatus.SUSPENDED);
        sAllowedConnectorStatusForChargingStop.add(ConnectorStatus.FINISHED);
        sAllowedConnectorStatusForChargingStop.add(ConnectorStatus.CHARGINGSUSPENDED);
        sAllowedConnectorStatusForChargingStop.add(ConnectorStatus.FINISHEDSUSPENDED);
    }

    private ChargingStationInfo mChargingStationInfo;
    private int mConnectorKey;
    private ChargeActionType mChargeActionType;
    private ChargingMethodType mChargingMethod;
    private String mEvseId;

    private String mSource;

    public ChargeAction(ChargeActionType chargeActionType) {
        mChargeActionType = chargeActionType;
        mChargingStationInfo = null;
        mEvseId = "";
        // -1 means no connector is chosen yet; setChargingStationInfo or setConnectorKey replaces
        // it.
        mConnectorKey = -1;
        mChargingMethod = null;
    }

    public void setChargingStationInfo(ChargingStationInfo chargingStationInfo) {
        mChargingStationInfo = chargingStationInfo;
        // A station with exactly one connector gets that connector selected automatically, e.g.
        // keys [3] set the connector key to 3. With zero or several keys, or a null station, the
        // current key is kept.
        if (mChargingStationInfo != null && mChargingStationInfo.getConnectorKeys().size() == 1) {
            mConnectorKey = mChargingStationInfo.getConnectorKeys().get(0);
        }
    }

    public void setConnectorKey(int connectorKey) {
        mConnectorKey = connectorKey;
    }

    public void setChargeActionType(ChargeActionType chargeActionType) {
        mChargeActionType = chargeActionType;
    }

    public void setChargingMethod(ChargingMethodType type) {
        mChargingMethod = type;
    }

    public void setEvseId(String evseId) {
        mEvseId = evseId;
    }

    public void setSource(String source) { mSource = source; }

    public ChargingStationInfo getChargingStationInfo() {
        return mChargingStationInfo;
    }

    public int getConnectorKey() {
        return mConnectorKey;
    }

    public String getEvseId() {
        return mEvseId;
    }

    public String getSource() { return mSource; }

    public ChargeActionType getChargeActionType() {
        return mChargeActionType;
    }

    public ChargingMethodType getChargingMethod() {
        return mChargingMethod;
    }

    /**
     * An unretrievable status never blocks. Otherwise START and START_RESERVED need NOCHARGE or
     * RESERVED, and STOP needs one of the five charging, suspended or finished states. Any other
     * type, such as UPDATE, is refused. Example: STOP with NOCHARGE returns false.
     */
    public static boolean canBeTriggered(ChargeActionType chargeActionType, ConnectorStatus connectorStatus) {
        // If the current status could not be retrieved, the action is always allowed.
        if (ConnectorStatus.CANNOT_BE_RETRIEVED.equals(connectorStatus)) {
            return true;
        } else {

            switch (chargeActionType) {
                case START_RESERVED:
                case START:
                    return sAllowedConnectorStatusForChargingStart.contains(connectorStatus);
                case STOP:
                    return sAllowedConnectorStatusForChargingStop.contains(connectorStatus);
                default:
                    return false;
            }
        }
    }

    public static final Parcelable.Creator<ChargeAction> CREATOR
            = new Parcelable.Creator<ChargeAction>() {
        @Override
        public ChargeAction createFromParcel(Parcel in) {
            return new ChargeAction(in);
        }

        @Override
        public ChargeAction[] newArray(int size) {
            return new ChargeAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mChargingStationInfo, flags);
        dest.writeInt(mConnectorKey);
        // Enums are written as their names, and null is written as null, so a missing type or
        // method stays missing after the round trip.
        dest.writeString(mChargeActionType != null ? mChargeActionType.name() : null);
        dest.writeString(mChargingMethod != null ? mChargingMethod.name() : null);
        dest.writeString(mEvseId);
        dest.writeString(mSource);
    }

    private ChargeAction(Parcel in) {
        // Reads the fields in exactly the order writeToParcel wrote them; the class loader lets
        // the nested station info be rebuilt.
        mChargingStationInfo = in.readParcelable(ChargingStationInfo.class.getClassLoader());
        mConnectorKey = in.readInt();
        String chargeActionType = in.readString();
        // valueOf throws IllegalArgumentException if the stored name is not a constant of the
        // enum.
        mChargeActionType = chargeActionType != null ? ChargeActionType.valueOf(chargeActionType) : null;
        String chargingMethod = in.readString();
        mChargingMethod = chargingMethod != null ? ChargingMethodType.valueOf(chargingMethod) : null;
        mEvseId = in.readString();
        mSource = in.readString();
    }
}
