/*
 * Holds service behaviour flags and a nested certificate validation setting. The nested setting
 * has its own enable switch and a list of strings that it applies to.
 */
package com.renriza.at.occapp.framework.domain.config;

import java.util.List;

public class ServiceConfig {

    private boolean hasDynamicSessionHandling;
    private boolean worksWithEVSEPOIService;
    /**
     * Null until set. Callers must null-check it before reading isEnabled or the list.
     */
    private CertificateValidation certificateValidation;

    /**
     * An inner class, not a static nested one, so each instance is bound to an enclosing
     * ServiceConfig. Code must create it as outer.new CertificateValidation().
     */
    public class CertificateValidation {
        private boolean enabled;
        /**
         * Null until set. The list is stored and returned by reference, so changes made through
         * the getter affect this object.
         */
        private List<String> noCertificateValidationList;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public List<String> getNoCertificateValidationList() {
            return noCertificateValidationList;
        }

        public void setNoCertificateValidationList(List<String> noCertificateValidationList) {
            this.noCertificateValidationList = noCertificateValidationList;
        }
    }

    /**
     * Primitive flags read false until set, like worksWithEVSEPOIService.
     */
    public boolean isHasDynamicSessionHandling() {
        return hasDynamicSessionHandling;
    }

    public void setHasDynamicSessionHandling(boolean hasDynamicSessionHandling) {
        this.hasDynamicSessionHandling = hasDynamicSessionHandling;
    }

    public boolean isWorksWithEVSEPOIService() {
        return worksWithEVSEPOIService;
    }

    public void setWorksWithEVSEPOIService(boolean worksWithEVSEPOIService) {
        this.worksWithEVSEPOIService = worksWithEVSEPOIService;
    }

    public CertificateValidation getCertificateValidation() {
        return certificateValidation;
    }

    public void setCertificateValidation(CertificateValidation certificateValidation) {
        this.certificateValidation = certificateValidation;
    }
}
