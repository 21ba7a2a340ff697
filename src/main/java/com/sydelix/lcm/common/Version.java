/*
 * Holds the SDK release label as a fixed string constant.
 */
package com.sydelix.lcm.common;

public class Version {
    public static final String SDK_VERSION = "RC9.4.6";
}
