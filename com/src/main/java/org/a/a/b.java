/*
 * Unchecked exception extending i; each constructor passes its arguments straight to i's.
 */
package org.a.a;

public class b extends i {
    public b(String message, Throwable cause) {
        super(message, cause);
    }

    public b(String message) {
        super(message);
    }

    public b() {
    }
}
