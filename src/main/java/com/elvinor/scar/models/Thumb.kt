package com.elvinor.scar.models

/**
 * The url may be null.
 */
data class Thumb(
    val url: String?

)
