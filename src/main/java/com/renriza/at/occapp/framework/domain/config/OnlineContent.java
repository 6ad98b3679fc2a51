package com.renriza.at.occapp.framework.domain.config;

/**
 * Content shown from a web page instead of its in-app screen when enabled and a URL is given.
 */
public class OnlineContent {

    private boolean enabled;
    private String url;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }
}
