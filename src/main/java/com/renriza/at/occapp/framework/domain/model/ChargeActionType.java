package com.renriza.at.occapp.framework.domain.model;

/**
 * ChargeAction parcels these constants by name, so renaming one changes the parcelled form.
 */
public enum ChargeActionType {
    /** charge now with occ */
    START,
    /** reservation available, charge with occ */
    START_RESERVED,
    /** charging stop with occ */
    STOP,
    /** update occ status */
    UPDATE,
    START_ROAMING,
    STOP_ROAMING,
    UPDATE_ROAMING,
    RESERVE_NOW_DEFAULT
}
