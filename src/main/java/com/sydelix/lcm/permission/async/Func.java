package com.sydelix.lcm.permission.async;

/**
 * A function from one value to another, used by AsyncJob.map and AsyncJob.flatMap.
 */
public interface Func<T, R> {
    R call(T t);
}
