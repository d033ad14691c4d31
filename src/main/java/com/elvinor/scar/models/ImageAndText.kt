/*
 * Pairs an image resource id with an Int text value, both mutable.
 */
package com.elvinor.scar.models

data class ImageAndText(

    var resourceId: Int,
    var text: Int

)
