/*
 * Builds a two-way lookup between zone names and position codes from one embedded JSON table. The
 * init block inverts the zone-to-codes arrays into a code-to-zone map, and the parsing method uses
 * that map to turn a comma-separated code string into zone names.
 */
package com.elvinor.scar.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Player positions mapping class. Maps each player position to its zone and each zone
 * to its positions.
 */
class PlayerPositions {

    private val positionsForZone = HashMap<String, String>(30)
    private val zoneForPositions = JSONObject("""{
        "Goalkeeper": ["gk"],
        "CentralDef": ["rcb", "lcb", "rcb3", "cb", "lcb3"],
        "LeftDef": ["lb", "lb5"],
        "RightDef": ["rb", "rb5"],
        "CentralMid": ["rcmf","lcmf","rcmf3","lcmf3","rcmf","dmf","rdmf","ldmf"],
        "LeftMid": ["lw", "lwb", "lamf"],
        "RightMid": ["rw", "rwb", "ramf"],
        "AttMid": ["amf"],
        "LeftOff": ["lwf"],
        "RightOff": ["rwf"],
        "Attack": ["cf", "ss"]
    }
    """)

    init {
        for (zonekey in zoneForPositions.keys()) {
            val poslist = zoneForPositions.getJSONArray(zonekey)
            for (idx in 0 until poslist.length()) {
                // A code listed more than once simply maps to the same zone again.
                positionsForZone[poslist.getString(idx)] = zonekey
            }
        }
    }

    /**
     * Takes a zone name and returns its codes; an unknown zone makes getJSONArray throw a
     * JSONException.
     */
    fun getZoneFromPosition(zone:String): JSONArray{
        return zoneForPositions.getJSONArray(zone)
    }

    fun getPositionFromZone(): HashMap<String, String> {
        return positionsForZone
    }

    fun parsePositionsForZone(posToParse: String?): ArrayList<String> {
        val ret = arrayListOf<String>()
        if (posToParse == null) return ret

        // Parts are not trimmed and unknown codes are skipped, so "gk,cb,xx" gives [Goalkeeper,
        // CentralDef], while " cb" gives nothing.
        for (pos in posToParse.split(",")) {
            val zone = positionsForZone.get(pos)
            if (zone != null)
                ret.add(zone)
        }
        return ret
    }
}
