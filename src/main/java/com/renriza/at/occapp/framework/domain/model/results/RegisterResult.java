/*
 * Lists registration outcomes; registerUser writes the SUCCESS or FAIL name into its result.
 */
package com.renriza.at.occapp.framework.domain.model.results;

public enum RegisterResult {
	SUCCESS,
	FAIL,
	CONNECTION_ERROR,
	NOT_AUTHORIZED,
	REJECTED,
	NO_CARDS,
	NO_EMAIL
}
