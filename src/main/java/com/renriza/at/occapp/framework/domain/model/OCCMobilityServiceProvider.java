/*
 * Keeps one process-wide MobilityServiceProvider and a list of about sections in static fields;
 * getInstance returns null until set has stored a provider.
 */
package com.renriza.at.occapp.framework.domain.model;

import com.renriza.at.occapp.framework.about.model.AboutSection;

import java.util.List;

public final class OCCMobilityServiceProvider {

    private static List<AboutSection> aboutSections;
    private static MobilityServiceProvider sInstance;

    private OCCMobilityServiceProvider() {
    }

    public static MobilityServiceProvider getInstance() {
        return sInstance;
    }

    public static List<AboutSection> getAboutSections() {
        return aboutSections;
    }

    /**
     * Only the first non-null provider sticks and any later call throws, while set(null) leaves
     * the slot open for another call.
     */
    public static void set(final MobilityServiceProvider provider){
        if(sInstance != null){
            throw new IllegalStateException("Trying to override already created mobility service provider");
        }

        sInstance = provider;
    }

    public static void setAboutSections(final List<AboutSection> sections){
        aboutSections = sections;
    }
}
