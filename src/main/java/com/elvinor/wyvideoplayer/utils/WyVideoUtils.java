package com.elvinor.wyvideoplayer.utils;

import com.elvinor.scar.utils.Utils;

/** The player's name for the app's screen helpers. */
public class WyVideoUtils extends Utils {
}
