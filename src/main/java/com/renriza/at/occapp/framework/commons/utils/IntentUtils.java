package com.renriza.at.occapp.framework.commons.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Carries an activity's intent into a fragment's arguments and back.
 */
public final class IntentUtils {

    private static final String KEY_URI = "_uri";

    private IntentUtils() {
    }

    /**
     * The extras of the intent, plus its data Uri under a key of its own.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }
        if (intent.getData() != null) {
            arguments.putParcelable(KEY_URI, intent.getData());
        }
        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }

    /**
     * An intent whose data and extras are those the arguments were made from.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }
        Bundle extras = new Bundle(arguments);
        Uri data = extras.getParcelable(KEY_URI);
        if (data != null) {
            intent.setData(data);
        }
        extras.remove(KEY_URI);
        intent.putExtras(extras);
        return intent;
    }
}
