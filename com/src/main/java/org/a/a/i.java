/*
 * Unchecked base exception for b and d, offering message, cause, both or neither as constructor
 * arguments.
 */
package org.a.a;

public class i extends RuntimeException {
    static {
        new IllegalStateException("Cannot reach here");
    }

    public i() {
    }

    public i(String message) {
        super(message);
    }

    public i(String message, Throwable cause) {
        super(message, cause);
    }

    public i(Throwable cause) {
        super(cause);
    }
}
