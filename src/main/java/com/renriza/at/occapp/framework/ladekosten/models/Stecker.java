package com.renriza.at.occapp.framework.ladekosten.models;

/**
 * One row of the charging price list: the plug or power class and its price text.
 */
public class Stecker {

    private final String name;
    private final String preis;

    public Stecker(String name, String preis) {
        this.name = name;
        this.preis = preis;
    }

    public String getName() {
        return name;
    }

    public String getPreis() {
        return preis;
    }
}
