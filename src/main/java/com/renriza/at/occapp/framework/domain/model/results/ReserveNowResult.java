/*
 * Lists the possible answers to a reserve-now request, including an ERROR catch-all.
 */
package com.renriza.at.occapp.framework.domain.model.results;

public enum ReserveNowResult {
	ACCEPTED,
	REJECTED,
	OCCUPIED,
	FAULTED,
	MAXRESERVATIONSREACHED,
	UNAVAILABLE,
	ERROR
}
