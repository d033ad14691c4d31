/*
 * Shared integer constants for three cache lifetimes, each 300.
 */
package com.elvinor.scar.utils;

public class CacheTime {
    public static final int REPORTS = 300;
    public static final int REPORTPLAYERS = 300;
    public static final int PLAYERFILTER = 300;
}
