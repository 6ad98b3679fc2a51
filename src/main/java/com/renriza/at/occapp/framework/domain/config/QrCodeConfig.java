package com.renriza.at.occapp.framework.domain.config;

/**
 * One QR scanner rule: a code matching the whole pattern triggers the action.
 */
public class QrCodeConfig {

    /**
     * A regular expression, not a plain URL.
     */
    private String url;
    private QrScannerAction action;

    public String getUrl() {
        return url;
    }

    public QrScannerAction getAction() {
        return action;
    }
}
