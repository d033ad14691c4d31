/*
 * Chooses how FirstTimeExpView.create shapes and sizes the highlighted area.
 */
package com.elvinor.scar.ftexp

enum class WyFocusShape {
    CIRCLE,
    ROUNDED_RECTANGLE,
    ROUNDED_RECT_PADDING
}
