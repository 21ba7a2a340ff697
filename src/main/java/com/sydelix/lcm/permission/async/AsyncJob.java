/*
 * Composes asynchronous work as callback-driven jobs. Nothing runs until start is called, and each
 * map or flatMap returns a new job that starts its source when it is itself started, passing
 * results on through chained callbacks. Errors from any stage reach the final callback's onError
 * unchanged.
 */
package com.sydelix.lcm.permission.async;

public abstract class AsyncJob<T> {
    public abstract void start(Callback<T> callback);

    /**
     * The value is delivered synchronously inside start, and onError is never called.
     */
    public static <T> AsyncJob<T> wrapper(final T t) {
        return new AsyncJob<T>() {
            @Override
            public void start(Callback<T> callback) {
                callback.onResult(t);
            }
        };
    }

    /**
     * Runs this job, feeds its result to func to get a second job, then starts that job and
     * forwards its outcome; starting the returned job twice runs both stages twice.
     */
    public <R> AsyncJob<R> flatMap(final Func<T, AsyncJob<R>> func) {
        final AsyncJob<T> source = this;
        return new AsyncJob<R>() {
            @Override
            public void start(final Callback<R> callback) {
                source.start(new Callback<T>() {
                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResult(T value) {
                        // An exception thrown by func here does not go to onError; it propagates
                        // out of the source's onResult.
                        AsyncJob<R> next = func.call(value);
                        next.start(new Callback<R>() {
                            @Override
                            public void onError(Exception e) {
                                callback.onError(e);
                            }

                            @Override
                            public void onResult(R result) {
                                callback.onResult(result);
                            }
                        });
                    }
                });
            }
        };
    }

    public <R> AsyncJob<R> map(final Func<T, R> func) {
        final AsyncJob<T> source = this;
        return new AsyncJob<R>() {
            @Override
            public void start(final Callback<R> callback) {
                source.start(new Callback<T>() {
                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResult(T value) {
                        R result = func.call(value);
                        callback.onResult(result);
                    }
                });
            }
        };
    }
}
