package com.renriza.at.occapp.framework.domain.config;

import java.util.List;

/**
 * QR scanner switch and the rules for scanned codes, tried in list order.
 */
public class QrScannerConfig {

    private boolean enabled;
    private List<QrCodeConfig> config;

    public boolean isEnabled() {
        return enabled;
    }

    public List<QrCodeConfig> getConfig() {
        return config;
    }
}
