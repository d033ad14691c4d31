/* Stand-in for the FancyShowCaseView library, which no registry serves: see FancyShowCaseView. */
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
