/*
 * Groups constant integer request codes under Requests. Neither class can be instantiated.
 */
package com.renriza.at.occapp.framework.utils;

public final class Intents {

    private Intents() {
    }

    // Requests -----------------------------------------------------------------------------------
    public static final class Requests {

        /**
         * Each code is distinct, spaced by 100.
         */
        public static final int REDIRECT_MAP = 100;
        public static final int LOGIN = 200;
        public static final int LOGOUT = 300;
        public static final int REDIRECT_STATIONS_LIST = 400;

        private Requests() {
        }
    }
}
