package com.elvinor.scar.utils;

import android.content.Context;

import com.elvinor.scar.MainActivity;

public class Scar {

    private static MainActivity mainAct;

    /**
     * Only the first activity is kept; later calls, even from a recreated activity, are ignored.
     */
    public static void setInstance(MainActivity activity) {
        if (mainAct == null)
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
