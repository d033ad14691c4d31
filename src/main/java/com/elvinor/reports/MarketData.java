/*
 * Groups market details: agent and contract expiration as TextData, estimated value and salary as
 * NumericData, and a plain currency string. Every field is final and set once in the constructor,
 * the getters return the stored objects, and toString prints each field in declaration order.
 */
package com.elvinor.reports;

public final class MarketData {

    final TextData mAgent;

    final NumericData mEstimatedValue;

    final TextData mContractExpiration;

    final NumericData mSalary;

    final String mCurrency;

    /**
     * The constructor takes the estimated value before salary, while ModuleFactory.market takes
     * salary before value, so match these arguments by name when editing either one.
     */
    public MarketData(TextData mAgent, NumericData mEstimatedValue, TextData mContractExpiration, NumericData mSalary, String mCurrency) {
        this.mAgent = mAgent;
        this.mEstimatedValue = mEstimatedValue;
        this.mContractExpiration = mContractExpiration;
        this.mSalary = mSalary;
        this.mCurrency = mCurrency;
    }

    public TextData getAgent() {
        return mAgent;
    }

    public NumericData getEstimatedValue() {
        return mEstimatedValue;
    }

    public TextData getContractExpiration() {
        return mContractExpiration;
    }

    public NumericData getSalary() {
        return mSalary;
    }

    public String getCurrency() {
        return mCurrency;
    }

    @Override
    public String toString() {
        return "MarketData{" +
                "mAgent=" + mAgent + "," +
                "mEstimatedValue=" + mEstimatedValue + "," +
                "mContractExpiration=" + mContractExpiration + "," +
                "mSalary=" + mSalary + "," +
                "mCurrency=" + mCurrency +
        "}";
    }

}
