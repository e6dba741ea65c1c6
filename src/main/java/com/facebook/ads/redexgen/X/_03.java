package com.facebook.ads.redexgen.X;

import java.io.File;

/**
 * Handles a downloaded file: re-encodes it in place, and loads it.
 */
public interface _03<T> {
    void A4A(File file, _0L listener) throws dn;

    _02<T> A39(File file, _0L listener);
}
