/*
 * Receives the outcome of an AsyncJob through onError or onResult.
 */
package com.sydelix.lcm.permission.async;

public interface Callback<T> {
    void onError(Exception e);

    void onResult(T result);
}
