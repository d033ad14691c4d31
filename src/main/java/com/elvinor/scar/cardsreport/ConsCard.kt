/*
 * Specializes the pros/cons card for the cons side, with a red color, the cons title and the cons
 * list from the stored module. When regenerating, it keeps the stored pros, passed through fill
 * and hashmap, and puts the card's edited elements in as cons, so the pros side survives.
 */
package com.elvinor.scar.cardsreport

import android.content.Context
import com.elvinor.reports.Module
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R

class ConsCard(context: Context, report: Report, module: Module) : ProsConsCard(context, report, module) {

    override fun color(): String {
        return "#BF0000"

    }

    override fun title(): String {
        return context.getString(R.string.Cons_title)
    }

    override fun onLoadedCard() {
        val cons = (report.data.modules.get(module.id)!!).data.procons.cons
        commonSetup(cons)
    }

    override fun generateNewModule(report: Report): ReportModule {
        val pros = (report.data.modules.get(module.id)!!).data.procons.pros
        val pro = hashmap(fill(pros))
        return ModuleFactory.proscons(module.id, pro, hashmap(elements))
    }

}
