package com.renriza.at.occapp.framework.domain.config;

/**
 * Rule new passwords must meet, and the hint that explains it to the user.
 */
public class PasswordCriteriaConfig {

    private boolean enabled;
    private String regex;
    private String hint;

    public boolean isEnabled() {
        return enabled;
    }

    public String getRegex() {
        return regex;
    }

    public String getHint() {
        return hint;
    }
}
