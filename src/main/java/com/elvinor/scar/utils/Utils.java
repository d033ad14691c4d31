package com.elvinor.scar.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils extends ElvinorUtils {

    /** True on a device whose navigation is on screen (no hardware menu and back keys). */
    public static boolean hasNavBar(Context act) {
        return !ViewConfiguration.get(act).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int GetNavigationBarSize(Context act) {
        Resources res = act.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static Date parseUtc(String utc) {
        if (utc == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(utc);
            } catch (ParseException e) {
                // the next pattern
            }
        }
        return null;
    }

    /** A UTC date ("yyyy-MM-dd[ HH:mm:ss]") as a short local date with the year; "" when unreadable. */
    public static String getShortDateWithYear(String utc) {
        Date date = parseUtc(utc);
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /** The same without the year. */
    public static String getShortDate(String utc) {
        Date date = parseUtc(utc);
        return date == null ? "" : new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
    }

    /** True for a real shirt number: "", "null" and "0" are none. */
    public static boolean isValidShirtNumber(String number) {
        return number != null && number.matches("[1-9][0-9]*");
    }
}
