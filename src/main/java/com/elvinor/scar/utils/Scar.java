package com.elvinor.scar.utils;

import android.content.Context;

import com.elvinor.scar.MainActivity;

public class Scar {

    private static MainActivity mainAct;

    /**
     * The activity last created is kept, so a recreated activity replaces the destroyed one.
     */
    public static void setInstance(MainActivity activity) {
        mainAct = activity;
    }

    public static MainActivity getInstance() {
        return mainAct;
    }


    public static Context getContext() {
        // Requires setInstance to have run, otherwise mainAct is null.
        return mainAct.getApplicationContext();
    }


}
