/*
 * Holds the FAQ category names together with their question and answer content. The most recently
 * constructed instance is kept in a static field, so other screens can reach it through
 * getInstance.
 */
package com.renriza.at.occapp.framework.faq.model;

public class FAQProvider {
    private static FAQProvider instance;

    private final String[] categories;
    private final FAQCategory[] content;

    public FAQProvider(String[] categories, FAQCategory[] content) {
        this.categories = categories;
        this.content = content;
        instance = this;
    }

    public String[] getCategories() {
        return categories;
    }

    public FAQCategory[] getContent() {
        return content;
    }

    public static FAQProvider getInstance() {
        return instance;
    }
}
