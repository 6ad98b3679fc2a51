/*
 * An unchecked exception that carries a message, a cause, or both. Because it extends
 * RuntimeException, methods that throw it do not have to declare it.
 */
package com.renriza.at.occapp.framework.io.connectors.exceptions;

public class ConnectionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConnectionException(final String message) {
        super(message);
    }

    public ConnectionException(final Throwable cause) {
        super(cause);
    }

    public ConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
