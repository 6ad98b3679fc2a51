/*
 * Lists which charge validation method applies, or says that none is supported.
 */
package com.renriza.at.occapp.framework.domain.model.results;

public enum ValidateChargeActionResult {
	NO_METHOD_SUPPORTED,
	AUTHENTICATED_PREFER_OCC,
	OCC
}
