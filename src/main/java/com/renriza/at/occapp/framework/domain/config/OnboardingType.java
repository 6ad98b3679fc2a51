/*
 * Lists the three kinds of onboarding content: none, HTML or plain text.
 */
package com.renriza.at.occapp.framework.domain.config;

public enum OnboardingType {
    None,
    Html,
    Text
}
