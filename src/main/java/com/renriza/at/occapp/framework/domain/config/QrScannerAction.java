package com.renriza.at.occapp.framework.domain.config;

public enum QrScannerAction {
    GotoPaymentLinkOrDetailView,        //uses PaymentLinks if available, otherwise GotoDetailView
    GotoDetailView,                     //open station info page
    GotoInterchargeApp,                 //opens InterchargeApp
    GotoURL,                            //external Link: opens URL in browser
    /**
     * The trailing comma after the last constant is legal Java and has no effect.
     */
    GotoURLInApp,                       //opens URL in a webview inside the app
}
