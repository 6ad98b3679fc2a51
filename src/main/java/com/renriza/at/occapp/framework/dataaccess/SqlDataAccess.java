package com.renriza.at.occapp.framework.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renriza.at.occapp.framework.dataaccess.model.Item;

/**
 * Class that aims at facilitating the extraction and persist data from/to the SQL database.
 * <p>
 * This class is not intended to be used directly through its constructor, but it serves as
 * superclass for all the specific classes that facilitate the data access.
 * <p>
 * It also offers helpers for reading data out of cursors.
 * </p>
 * @param <T> Generic type of the object used to model the data extracted by this class.
 */

public abstract class SqlDataAccess<T extends Item> extends DataAccess<T> {

    public SqlDataAccess(Context context, Uri uri) {
        super(context, uri);
    }

    /**
     * Method used for building strings out of non null cursor fields.
     * @param cursor Desired row from the cursor.
     * @param columnIndexes Columns to be used for building the string separated by new lines
     * @return The built string from the non null columns of the cursor.
     */
    public static String buildString(Cursor cursor, int... columnIndexes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < columnIndexes.length; i++) {
            // In order to build a string, we just extract from the cursor non null columns.
            // We initially check if it is null to avoid errors from parsing.
            if (!cursor.isNull(columnIndexes[i])) {
                // Appending new lines to a non empty string to fit between columns.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(cursor.getString(columnIndexes[i]));
            }
        }
        return stringBuilder.toString();
    }
}
