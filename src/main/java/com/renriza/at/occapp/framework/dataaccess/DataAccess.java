package com.renriza.at.occapp.framework.dataaccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.renriza.at.occapp.framework.dataaccess.model.Item;

import java.text.ParseException;

/**
 * Class that aims at facilitating the generation of updates/deletions to the database.
 * <p>
 * This class is not intended to be used directly through its constructor, but it serves as
 * superclass for all the specific classes that facilitate the data access.
 * <p>
 * The class specifies an access to a specific table (or URI), so each specific class should be
 * linked to a different table. The specification of the columns and data type is left to the
 * subclasses, since such specification is what varies the most.
 * <p>
 * There are two methods to be implemented, that must describe the mapping between the model data
 * and the specific columns on the model table.
 * </p>
 * @param <T> Generic type of the object used to model the data extracted by this class.
 */

public abstract class DataAccess<T extends Item> {

    private Context context;
    private Uri uri;
    private static final String WHERE_UPDATE =
            BaseColumns._ID + "=?";

    public DataAccess(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /* GETTERS */
    protected Context getContext() {
        return context;
    }

    protected Uri getUri() {
        return uri;
    }

    /* PUBLIC METHODS */
    /**
     * Updates an object in the database.
     * @param t Object to be updated.
     * @return Number of rows affected by the update operation.
     */
    public int update(T t) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = getValues(t);
        int affected = resolver.update(uri, contentValues, WHERE_UPDATE,
                new String[] { Long.toString(t.getId()) });
        return affected;
    }

    /**
     * Deletes all entities from the database.
     * @return Number of deleted entities.
     */
    public int deleteAll() {
        ContentResolver resolver = context.getContentResolver();
        int affected = resolver.delete(uri, null, null);
        return affected;
    }

    /**
     * Deletes one entity from the database.
     * @param t Entity to be deleted.
     * @return Number of deleted entities.
     */
    public int deleteItem(T t) {
        ContentResolver resolver = context.getContentResolver();
        int affected = resolver.delete(uri, WHERE_UPDATE,
                new String[] { Long.toString(t.getId()) });
        return affected;
    }

    /* PROTECTED ABSTRACT METHODS TO BE IMPLEMENTED */
    /**
     * Reads a cursor and maps it to the corresponding generic object.
     * @param cursor Cursor pointing to data to be read.
     * @return Object created reading the cursor.
     */
    protected abstract T readItem(Cursor cursor) throws ParseException;

    /**
     * Gets the values of the entity to be added to the database.
     * @param t Object containing the data from which the ContentValues object should be retrieved.
     * @return Content values with the bindings between columns and data.
     */
    protected abstract ContentValues getValues(T t);
}
