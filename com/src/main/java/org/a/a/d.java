/*
 * Final exception of type b that only carries a message.
 */
package org.a.a;

public final class d extends b {
    public d(String message) {
        super(message);
    }
}
