/*
 * A checked exception with no message or cause. Any method that throws it must declare it.
 */
package com.renriza.at.occapp.framework.io.connectors.exceptions;

public class InvalidSessionException extends Exception {

}
