/*
 * Holds numbered pros and cons as Integer-keyed maps of TextData; ModuleFactory.proscons fills
 * both from string maps. The maps are stored as passed, and the getters return them.
 */
package com.elvinor.reports;

import java.util.HashMap;

public final class ProConsData {

    final HashMap<Integer, TextData> mPros;

    final HashMap<Integer, TextData> mCons;

    public ProConsData(HashMap<Integer, TextData> mPros, HashMap<Integer, TextData> mCons) {
        this.mPros = mPros;
        this.mCons = mCons;
    }

    public HashMap<Integer, TextData> getPros() {
        return mPros;
    }

    public HashMap<Integer, TextData> getCons() {
        return mCons;
    }

    @Override
    public String toString() {
        return "ProConsData{" +
                "mPros=" + mPros + "," +
                "mCons=" + mCons +
        "}";
    }

}
