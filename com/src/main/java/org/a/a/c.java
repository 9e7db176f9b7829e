package org.a.a;

import java.math.BigInteger;

public final class c extends m {
    private final BigInteger a;

    public c(BigInteger value) {
        this.a = value;
    }

    @Override
    public final String getMessage() {
        return this.a.toString();
    }
}
