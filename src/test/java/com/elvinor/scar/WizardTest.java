/*
 * Drives the new-report wizard and the offline-report linking in MainActivity against the StandIn
 * server, waiting on what the screen shows instead of fixed timings. The helpers give each test
 * its path: start opens the wizard on one report tile, search and results find the search field
 * and result list inside mainContent, and tapResult clicks a row once the adapter has it. Several
 * tests hold the ReportHandler monitor while tapping and pressing back, so the back press lands
 * before the handler can go on.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.reports.ReportHandler;
import com.elvinor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandIn.server();
        main = StandIn.scout("NEWREPORT", "EDIT", "OPTIONS", "SHARE", "PUBLISH");
    }

    /**
     * Opens the new-report menu, waits until the tile's label is on screen and taps it; tile is a
     * string resource id, and its text is what both the wait and the tap look for.
     */
    private void start(int tile) {
        shadowOf(main).clickMenuItem(R.id.newReport);
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(tile)));
        LaunchApp.tap(main, main.getString(tile));
    }

    private EditText search() {
        // A one-element array lets the lambda store the view it found, since a local captured by a
        // lambda must be effectively final.
        EditText[] field = new EditText[1];
        StandIn.await(() -> (field[0] = main.findViewById(R.id.mainContent).findViewById(R.id.searchText)) != null);
        return field[0];
    }

    private RecyclerView results() {
        // Gives null until mainContent holds a result list, so every wait that calls it checks for
        // null before reading the adapter.
        return main.findViewById(R.id.mainContent).findViewById(R.id.resultList);
    }

    private void tapResult(int position) {
        // Position is zero-based, so the adapter must hold more than position rows before
        // row(position) can be clicked.
        StandIn.await(() -> results() != null && results().getAdapter().getItemCount() > position);
        LaunchApp.row(results(), position).performClick();
    }

    @Test
    public void aMatchReportComesFromATeamsMatchesNewestFirstUpToThreeDaysAhead() {
        start(R.string.Match_report);
        // The field filters what is typed: the '!' is dropped and the rest is kept.
        search().setText("Alba 19!");
        assertEquals("Alba 19", search().getText().toString());
        search().setText("Alba Rossa");
        // Two teams match this name.
        StandIn.await(() -> results() != null && results().getAdapter().getItemCount() == 2);
        StandIn.pause(1500);
        tapResult(0);
        // Its five played matches; the one four days ahead is left out.
        StandIn.await(() -> LaunchApp.texts(main).contains("[" + main.getString(R.string.Placeholder_search_find_match) + "]"));
        StandIn.await(() -> results().getAdapter().getItemCount() == 5);
        StandIn.await(() -> LaunchApp.texts(main).size() > 2);
        // Index 2 of the screen texts is read as the first row, the newest match, which the wait
        // above makes sure exists.
        assertTrue(LaunchApp.texts(main).get(2).startsWith("Alba Rossa - Gialloneri"));
        tapResult(0);
        StandIn.await(() -> LaunchApp.texts(main).contains("Match report"));
        // The scout goes back while the report is made (the engine waits till then): it is made and shown all the same.
        synchronized (ReportHandler.instance()) {
            LaunchApp.tap(main, "Match report");
            main.onBackPressed();
        }
        StandIn.awaitSuccess(main, R.string.Report_published_successfully);
        // After the success message the report opens under its match title.
        StandIn.await(() -> LaunchApp.texts(main).contains("Alba Rossa VS Gialloneri"));
    }

    @Test
    public void aTeamReportComesFromATeamAndItsMatchesOfWhichSixAtMost() {
        start(R.string.Team_report);
        search().setText("Blu");
        StandIn.await(() -> LaunchApp.texts(main).contains("Blu Marina"));
        tapResult(0);
        StandIn.await(() -> results() != null && results().getAdapter().getItemCount() > 6);
        // Seven taps on seven distinct rows, one more than the limit: the seventh must leave the
        // selection at six.
        for (int i = 0; i < 7; i++) {
            tapResult(i);
        }
        // The counter reads Selected_matches filled with 6 and 6, the count chosen and the most
        // allowed.
        assertEquals(main.getString(R.string.Selected_matches, 6, 6),
                ((android.widget.TextView) main.findViewById(R.id.mainContent).findViewById(R.id.selected_matches)).getText().toString());
        LaunchApp.tap(main, main.getString(R.string.button_continue));
        StandIn.await(() -> LaunchApp.texts(main).contains("Team assessment"));
        LaunchApp.tap(main, "Team assessment");
        StandIn.awaitSuccess(main, R.string.Report_published_successfully);
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.Full_roster)));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        start(R.string.Player_report);
        search().setText("Nobody");
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.NoResult)));
    }

    @Test
    public void offlineAReportIsMadeOnThePhoneFromAName() {
        StandIn.network(false);
        try {
            start(R.string.Player_report);
            // The offline notice is checked at once with no wait: it must already be showing when
            // the wizard opens.
            assertTrue(LaunchApp.texts(main).contains(main.getString(R.string.Offline_mode)));
            StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag("OFFPLAY") != null);
            // The name field is taken as the first child of the OFFPLAY fragment's root view.
            EditText name = (EditText) ((android.view.ViewGroup) main.getSupportFragmentManager().findFragmentByTag("OFFPLAY").requireView()).getChildAt(0);
            name.setText("Trialist");
            LaunchApp.tap(main, main.getString(R.string.button_continue));
            StandIn.await(() -> LaunchApp.texts(main).contains("Player assessment"));
            LaunchApp.tap(main, "Player assessment");
            StandIn.awaitSuccess(main, R.string.Report_created_offline);
            StandIn.await(() -> LaunchApp.texts(main).contains("Trialist"));
        } finally {
            // The network is switched back on even when an assertion fails, so a failure here does
            // not leave it off.
            StandIn.network(true);
        }
    }

    /** Makes a report of that type on the phone, opens it and taps its link to the server's data. */
    private void linkOffline(String type, long template) {
        // The report is made on the phone with the name Trialist and an empty list; its id is what
        // the loader fragment opens.
        long offline = ReportHandler.instance().createOffline(type, template, "Trialist", new java.util.ArrayList<>()).getId();
        main.loadFragment(com.elvinor.scar.fragments.ReportLoaderFragment.Companion.newInstance(offline, null, -1),
                com.elvinor.scar.fragments.ReportLoaderFragment.Companion.getTAG(), true);
        // isShown is true only when the layout and all its parents are visible, so the click below
        // goes to a link the scout could see.
        StandIn.await(() -> main.findViewById(R.id.linkMissingLayout) != null && main.findViewById(R.id.linkMissingLayout).isShown());
        main.findViewById(R.id.linkMissingLayout).performClick();
    }

    /** The scout may go back while the link is made (the engine waits till then): the report is linked and shown all the same. */
    @Test
    public void anOfflineReportIsPublishedByLinkingItToAPlayer() {
        linkOffline("RPT_PLAYER", 301);
        search().setText("Rossi");
        StandIn.await(() -> LaunchApp.texts(main).contains("M. Rossi"));
        tapResult(0);
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.No_matches)));
        synchronized (ReportHandler.instance()) {
            LaunchApp.tap(main, main.getString(R.string.No_matches));
            main.onBackPressed();
        }
        StandIn.awaitSuccess(main, R.string.Report_linked_successfully);
        // Once linked, the report shows the player's full name, not the short form listed in the
        // results.
        StandIn.await(() -> LaunchApp.texts(main).contains("Marco Rossi"));
    }

    @Test
    public void anOfflineMatchReportIsPublishedByLinkingItToATeamsMatch() {
        linkOffline("RPT_MATCH", 302);
        search().setText("Alba Rossa");
        StandIn.await(() -> results() != null && results().getAdapter().getItemCount() == 2);
        tapResult(0);
        StandIn.await(() -> LaunchApp.texts(main).contains("[" + main.getString(R.string.Placeholder_search_find_match) + "]"));
        StandIn.await(() -> results().getAdapter().getItemCount() == 5);
        // The row is looked up before the lock is taken, so only the click and the back press
        // happen while the monitor is held.
        View match = LaunchApp.row(results(), 0);
        synchronized (ReportHandler.instance()) {
            match.performClick();
            main.onBackPressed();
        }
        StandIn.awaitSuccess(main, R.string.Report_linked_successfully);
        StandIn.await(() -> LaunchApp.texts(main).contains("Alba Rossa VS Gialloneri"));
    }
}
