package com.renriza.at.occapp.framework.io.translators.soap;

import com.renriza.at.occapp.framework.domain.model.ChargingSession;
import com.renriza.at.occapp.framework.domain.model.ConnectorStatus;
import com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model.SoapChargingSessionInfo;

public class ChargingSessionTranslator {

    /**
     * Returns the model object representation of a SoapChargingSessionInfo object,
     * or null if there is no info or no session start time.
     */
    public static ChargingSession fromSoapChargingSessionInfo(SoapChargingSessionInfo soapChargingSessionInfo) {
        // Only a missing info object or a missing start time gives null. Energy, status and power
        // are passed on unchecked.
        if (soapChargingSessionInfo != null && soapChargingSessionInfo.getTimeStampSessionStart() != null) {
            return new ChargingSession(soapChargingSessionInfo.getTimeStampSessionStart(),
                    soapChargingSessionInfo.getEnergyUsed(),
                    ConnectorStatus.fromString(soapChargingSessionInfo.getStatus()),
                    soapChargingSessionInfo.getPower());
        } else {
            return null;
        }
    }
}
