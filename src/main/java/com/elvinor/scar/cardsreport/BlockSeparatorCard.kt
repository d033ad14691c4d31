/*
 * Inflates the block separator layout and adds no behavior of its own.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import com.elvinor.scar.R
import com.elvinor.scar.controls.GenericWidgetView

class BlockSeparatorCard(context: Context) : GenericWidgetView(R.layout.blockseparator_card, context) {

}
