package com.renriza.at.occapp.framework.about.model;

/**
 * One entry of the contact and imprint list. A section with simple content shows its HTML text
 * when expanded; a section without it opens a screen of its own.
 */
public class AboutSection {

    private final String title;
    private final String content;
    private final boolean hasSimpleContent;

    public AboutSection(String title, String content) {
        this.title = title;
        this.content = content;
        this.hasSimpleContent = true;
    }

    public AboutSection(String title, boolean hasSimpleContent) {
        this.title = title;
        this.content = null;
        this.hasSimpleContent = hasSimpleContent;
    }

    public String getTitle() {
        return title;
    }

    /**
     * HTML text, or null when the section has no content of its own.
     */
    public String getContent() {
        return content;
    }

    public boolean isHasSimpleContent() {
        return hasSimpleContent;
    }
}
