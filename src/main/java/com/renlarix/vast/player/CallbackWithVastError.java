package com.renlarix.vast.player;

/**
 * Hears the outcome of an asynchronous call: a result, or null and the error.
 */
public interface CallbackWithVastError<T> {
    void onComplete(T result, VastError error);
}
