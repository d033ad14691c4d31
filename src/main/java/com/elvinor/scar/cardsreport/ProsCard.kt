/*
 * Supplies the pros side of a ProsConsCard: its title, accent color and the pros data to list, and
 * it rebuilds the module from the edited list when saving.
 */
package com.elvinor.scar.cardsreport

import android.content.Context

import com.elvinor.reports.Module
import com.elvinor.reports.ModuleFactory
import com.elvinor.reports.Report
import com.elvinor.reports.ReportModule
import com.elvinor.scar.R

class ProsCard(context: Context, report: Report, module: Module) : ProsConsCard(context, report, module) {
    override fun title(): String {
        return context.getString(R.string.Pros_title)
    }

    override fun onLoadedCard() {
        val pros= report.data.modules.get(module.id)!!.data!!.procons!!.pros
        commonSetup(pros)
    }

    /**
     * Only pros are edited here, so cons are reread unchanged from the report and both halves go
     * into the new module.
     */
    override fun generateNewModule(report: Report): ReportModule {
        val cons= report.data.modules.get(module.id)!!.data!!.procons!!.cons
        val tmpCons=fill(cons)
        return ModuleFactory.proscons(module.id,hashmap(elements), hashmap(tmpCons))
    }

    override fun color() = "#00BF12"
}
