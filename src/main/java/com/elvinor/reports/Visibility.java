/*
 * Holds three maps from string keys to lists of strings, named group, subgroup and person, plus a
 * label string. The maps are stored and returned as the same references, so changes made to a map
 * obtained from a getter change this object as well.
 */
package com.elvinor.reports;

import java.util.ArrayList;
import java.util.HashMap;

public final class Visibility {

    /**
     * These four string constants are defined by this class; the constructor does not require
     * mLabel to match any of them and accepts any string or null.
     */
    public static final String ONLY_ME = "me";

    public static final String MY_GROUP = "grp";

    public static final String MY_ORGANIZATION_ADMINS = "org_adm";

    public static final String MY_ADMINS = "adm";

    /*package*/ final HashMap<String, ArrayList<String>> mGroup;

    /*package*/ final HashMap<String, ArrayList<String>> mSubgroup;

    /*package*/ final HashMap<String, ArrayList<String>> mPerson;

    /*package*/ final String mLabel;

    public Visibility(
            HashMap<String, ArrayList<String>> group,
            HashMap<String, ArrayList<String>> subgroup,
            HashMap<String, ArrayList<String>> person,
            String label) {
        this.mGroup = group;
        this.mSubgroup = subgroup;
        this.mPerson = person;
        this.mLabel = label;
    }

    public HashMap<String, ArrayList<String>> getGroup() {
        return mGroup;
    }

    public HashMap<String, ArrayList<String>> getSubgroup() {
        return mSubgroup;
    }

    public HashMap<String, ArrayList<String>> getPerson() {
        return mPerson;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        return "Visibility{" +
                "mGroup=" + mGroup +
                "," + "mSubgroup=" + mSubgroup +
                "," + "mPerson=" + mPerson +
                "," + "mLabel=" + mLabel +
                "}";
    }

}
