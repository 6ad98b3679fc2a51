package org.cymeza.time;

/**
 * A TimeOutOfRangeException is thrown whenever a method has been called with an argument which causes the
 * resulting date/time to fall outside of the supported range.
 */
public class TimeOutOfRangeException extends RuntimeException {

    /**
     * Unchecked, so callers of the plus methods do not have to declare or catch it.
     */
    public TimeOutOfRangeException() {
        super();
    }

    public TimeOutOfRangeException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimeOutOfRangeException(String message) {
        super(message);
    }

    public TimeOutOfRangeException(Throwable cause) {
        super(cause);
    }
}
