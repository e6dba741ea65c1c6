package com.facebook.ads.redexgen.X;

import androidx.annotation.Nullable;

/**
 * The result of loading a file: whether it succeeded, the value, and the failure.
 */
public final class _02<T> {
    public final boolean A00;
    @Nullable
    public final T A01;
    @Nullable
    public final Throwable A02;

    public _02(boolean success, @Nullable T value) {
        this(success, value, null);
    }

    public _02(boolean success, @Nullable T value, @Nullable Throwable failure) {
        this.A00 = success;
        this.A01 = value;
        this.A02 = failure;
    }
}
