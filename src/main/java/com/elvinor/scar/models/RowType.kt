/*
 * Row base class whose type defaults to 1 and descr to empty.
 */
package com.elvinor.scar.models

open class RowType(var type: Int = 1, var descr: String? = "")
