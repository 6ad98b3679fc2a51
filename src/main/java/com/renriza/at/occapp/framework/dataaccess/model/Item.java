package com.renriza.at.occapp.framework.dataaccess.model;

/**
 * Base class for all items that are saved or loaded in the databases
 *
 */
public class Item {
    /*** Unique identifier of the item */
    protected long id;

    public Item(){

    }
    /**
     * The int argument widens to long, so ids beyond the int range can only be set through setId.
     */
    public Item(int newId) {
        id = newId;
    }

    public void setId(long newNumber) {
        id = newNumber;
    }

    public long getId() {
        return id;
    }
}
