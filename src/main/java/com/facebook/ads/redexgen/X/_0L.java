package com.facebook.ads.redexgen.X;

/**
 * Hears the failures of handling a file: A92 while re-encoding it, A8r while loading it.
 */
public interface _0L {
    void A92(Throwable th);

    void A8r(Throwable th);
}
