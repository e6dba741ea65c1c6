package com.facebook.ads.redexgen.X;

/**
 * A downloaded file could not be handled.
 */
public class dn extends Exception {
    public dn(String message) {
        super(message);
    }

    public dn(String message, Throwable cause) {
        super(message, cause);
    }
}
