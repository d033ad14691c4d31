/*
 * Holds resource ids for a bottom bar entry's two icons, title and action.
 */
package com.elvinor.scar.models

data class BottomBarItem(

    var iconResource: Int,
    var iconResourceUnactive: Int,
    var textResource: Int, //Title to show
    var actionId: Int

)
