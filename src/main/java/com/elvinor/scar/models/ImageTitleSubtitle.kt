package com.elvinor.scar.models

/**
 * The optional fields default to an empty string or false, yet still accept an explicit null.
 */
data class ImageTitleSubtitle
    (
    //Fields Used in differents positions
    var image: Int?, //Resource id
    var title: String, //First Text
    var subtitle: String, //Second Text
    var id: String, // Item Id
    //Fields Used to Download image in List
    var imageUrl: String? = "",
    var subtitle2: String? = "",
    //boolean to use when item needs to be selected
    var selected: Boolean? = false

)
