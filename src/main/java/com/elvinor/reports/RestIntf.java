/*
 * Abstract contract made of five request methods, each tagged with an int id, plus the accessors
 * base, group, subgroup, token and mainThreadCallable. RestIntfImpl implements it, and
 * RestNative.set accepts one.
 */
package com.elvinor.reports;

import java.util.HashMap;

public abstract class RestIntf {
    public abstract void get(int id, String urn, HashMap<String,String> params);

    public abstract void getData(int id, String urn, HashMap<String,String> params);

    public abstract void put(int id, String urn, String data);

    public abstract void post(int id, String urn, String data);

    public abstract void del(int id, String urn, HashMap<String,String> params);

    public abstract String base();

    public abstract long group();

    public abstract long subgroup();

    public abstract String token();

    public abstract boolean mainThreadCallable();
}
