/*
 * Lists the outcomes of an update action, including a request that is still running.
 */
package com.renriza.at.occapp.framework.domain.model.results;

public enum UpdateActionResult {
	NO_CONNECTIVITY,
	CONNECTION_ERROR,
	SUCCESS,
	FAIL,
	NO_LOCATION,
	NO_GOOGLE_PLAY,
	REQUEST_RUNNING
}
