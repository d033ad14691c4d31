/*
 * Immutable value holding an author's numeric id and name.
 */
package com.elvinor.scar.models

data class Author(
    val id: Long,
    val name: String
)
