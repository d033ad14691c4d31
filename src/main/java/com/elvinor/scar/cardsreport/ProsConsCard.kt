/*
 * Base card for a short list of text entries keyed by integer and shown in a RecyclerView through
 * ProsConsAdapter. A subclass passes one side's data to commonSetup from onLoadedCard. commonSetup
 * turns that data into the sorted elements map, hands it to the adapter, and wires deletion and
 * the add dialog. Adding and deleting keep the add button hidden at 6 or more entries and report
 * changes through onAnyUpdate, and hashmap converts a map back for building the saved module.
 */
package com.elvinor.scar.cardsreport

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elvinor.reports.Module
import com.elvinor.reports.Report
import com.elvinor.reports.TextData
import com.elvinor.scar.R
import com.elvinor.scar.adapters.ProsConsAdapter
import com.elvinor.scar.controls.GenericEditText
import com.elvinor.scar.controls.GenericWidgetView
import com.elvinor.scar.controls.events.OnCompleteEditData
import com.elvinor.scar.controls.textfilters.NoNewLineFilter
import com.elvinor.scar.utils.Scar

import java.util.HashMap
import java.util.TreeMap

@SuppressLint("ViewConstructor")
abstract class ProsConsCard(context: Context, val report:Report,val module: Module) :
    GenericWidgetView(R.layout.proscons_card, context) {
    private var adapter:ProsConsAdapter?=null
    protected var elements=TreeMap<Int,String>()
    abstract fun title():String
    abstract fun color():String

    /**
     * Keeps only each TextData's content under its original key; the TreeMap iterates keys in
     * ascending order.
     */
    fun fill(src: HashMap<Int, TextData>):TreeMap<Int,String>{
        val tmp=TreeMap<Int,String>()
        src.forEach {
            val id = it.key
            val text =it.value
            tmp[id]=text.content
        }
    return tmp
    }

    fun addElement(value:String){
        // The new key is one above the largest key, with a floor of 1. An empty map gets key 2,
        // and keys {2, 5} get 6; deleting the top key lets it be reused.
        var maxKey=1
        elements.forEach {
            if(it.key>maxKey)
                maxKey=it.key
        }
        elements[maxKey+1]=value
        adapter?.addElement(value)
        // Reaching 6 entries hides the add button; the delete callback in commonSetup shows it
        // again below 6.
        if(elements.size>=6)
        findViewById<Button>(R.id.buttonPlus).visibility=View.GONE
    }

    /**
     * Copies into a HashMap, dropping key order, because subclasses pass the result to
     * ModuleFactory.proscons.
     */
    fun hashmap(src:TreeMap<Int,String>):HashMap<Int,String>{
        val tmp= HashMap<Int,String>()
        src.forEach {
            val id = it.key
            val text =it.value
            tmp[id]=text
        }
        return tmp
    }

    fun commonSetup(src:HashMap<Int,TextData>){
        elements= fill(src)
        findViewById<TextView>(R.id.title).text = title()
        findViewById<RecyclerView>(R.id.itemList).layoutManager = LinearLayoutManager(context)
        adapter=ProsConsAdapter(elements,readOnly,color()){ value ->
            val selectedKey = elements.entries.firstOrNull { it.value == value }?.key
            if(selectedKey!=null) {
                elements.remove(selectedKey)
                if(elements.size<6)
                    findViewById<Button>(R.id.buttonPlus).visibility=View.VISIBLE
                onAnyUpdate?.finished()
            }
        }
        findViewById<RecyclerView>(R.id.itemList).adapter= adapter
        // Read-only cards hide the add button whatever the count, so the add dialog can never
        // open.
        if (readOnly)
            findViewById<Button>(R.id.buttonPlus).visibility=View.GONE
        else {
            if(elements.size>=6)
                findViewById<Button>(R.id.buttonPlus).visibility=View.GONE
            findViewById<Button>(R.id.buttonPlus).setOnClickListener {
                // The dialog input takes NoNewLineFilter and a 40-character LengthFilter; saved
                // text goes through addElement and then onAnyUpdate.
                GenericEditText.newInstance("", title(), false, object : OnCompleteEditData {
                    override fun onSavedData(data: String) {
                        addElement(data)
                        onAnyUpdate?.finished()
                    }
                }, false, arrayOf(NoNewLineFilter(), InputFilter.LengthFilter(40)), false) .let { Scar.getInstance().showDialogFragment(
                    it
                ) }
            }
        }
        // Refreshes the adapter once it is attached, so the list draws the loaded entries.
        adapter?.notifyDataSetChanged()
    }
}
