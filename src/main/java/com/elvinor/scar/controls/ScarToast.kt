/*
 * Shows short toasts; a success message gets a check mark in front, while other alert types show
 * the text as given.
 */
package com.elvinor.scar.controls

import android.content.Context
import android.widget.Toast
import com.elvinor.scar.controls.events.AlertType

object ScarToast {
    @JvmStatic
    fun showSuccess(context: Context, message: String) = show(context, message, AlertType.SUCCESS)

    @JvmStatic
    fun show(context: Context, message: String, type: AlertType) {
        Toast.makeText(context, if (type == AlertType.SUCCESS) "✓ $message" else message, Toast.LENGTH_SHORT).show()
    }
}
