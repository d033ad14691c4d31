/*
 * Loads a report's root or module video playlist on a background thread. Back on the UI thread, it
 * hides the progress indicator and either opens a playlist fragment or shows a generic error
 * dialog. The progress shown before the thread starts is hidden in both branches, and an empty
 * playlist string is the only failure case checked.
 */
package com.elvinor.scar.utils

import com.microsoft.appcenter.utils.HandlerUtils
import com.elvinor.reports.Report
import com.elvinor.reports.ReportHandler
import com.elvinor.scar.videoplayer.fragments.ScarVideoPlaylistFragment

import org.json.JSONArray

import kotlin.concurrent.thread

object ManagePlaylistUtils {
    fun handleForAttachedVideoRoot(report: Report) {
        Scar.getInstance().showAppProgress()
        // ReportHandler is called off the main thread; every UI change waits for runOnUiThread.
        thread(start = true) {
            // load the root playlist as a json array
            val playlistJson = ReportHandler.instance().rootPlaylist(report.id)
            HandlerUtils.runOnUiThread {
                Scar.getInstance().hideAppProgress()
                if (playlistJson.isNotEmpty()) {
                    // For the root playlist, the track count passed on is the report's attached
                    // video count, while the module path below uses the playlist length.
                    val playlist = JSONArray(playlistJson)
                    //pass the data of the videos to the fragment
                    Scar.getInstance().mixVideoTrack("Root", report.name, report.data.attachedVideos.size, report)
                    Scar.getInstance().addFragment(ScarVideoPlaylistFragment.newInstance(playlist, report.name))
                } else {
                    WyUtils.showGenericErrorDialog(Scar.getInstance())
                }
            }
        }
    }

    fun handleForAttachedVideoModule(report: Report, moduleId: Long, moduleTitle: String) {
        Scar.getInstance().showAppProgress()
        thread(start = true) {
            // load the module playlist as a json array
            val playlistJson = ReportHandler.instance().modulePlaylist(report.id, moduleId)
            // The module type is read on the worker thread; "chapter" selects the Chapter label
            // and any other type selects Paragraph.
            val node = report.data.modules[moduleId]!!.type
            HandlerUtils.runOnUiThread {
                Scar.getInstance().hideAppProgress()
                if (playlistJson.isNotEmpty()) {
                    val playlist = JSONArray(playlistJson)
                    //pass the data of the videos to the fragment
                    Scar.getInstance().mixVideoTrack(if (node == "chapter") "Chapter" else "Paragraph",
                        moduleTitle, playlist.length(), report)
                    Scar.getInstance().addFragment(ScarVideoPlaylistFragment.newInstance(playlist, moduleTitle))
                } else {
                    WyUtils.showGenericErrorDialog(Scar.getInstance())
                }
            }
        }
    }
}
