/*
 * Msgpack type exception that carries a BigInteger value and reports it as its message.
 */
package org.a.a;

import java.math.BigInteger;

import org.msgpack.core.MessageTypeException;

public final class c extends MessageTypeException {
    private final BigInteger a;

    public c(BigInteger value) {
        this.a = value;
    }

    @Override
    public final String getMessage() {
        // Decimal text of the value, for example 2^64 gives 18446744073709551616.
        return this.a.toString();
    }
}
