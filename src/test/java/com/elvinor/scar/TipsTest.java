/*
 * Checks the first-time tips over the Reports list and the report screen. Each test starts signed
 * in through StandIn.scout with no tip names marked seen, so every tip is due. A tap on the fte
 * view dismisses the tip shown, and tip text is matched through LaunchApp.texts.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvinor.scar.fragments.ReportLoaderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.server();
        main = StandIn.scout();
    }

    private boolean showing(int title) {
        return LaunchApp.texts(main).contains(main.getString(title));
    }

    @Test
    public void theNewReportTipShowsOnceOverItsStatusBarColourAndNeverAfterARestart() {
        // The colour is read before the tip shows, so the later equality proves the tip put it
        // back.
        int statusBar = main.getWindow().getStatusBarColor();
        StandIn.await(() -> showing(R.string.Fte_new_report_desc));
        assertTrue(showing(R.string.Fte_new_report_title));
        main.findViewById(R.id.fte).performClick();
        StandIn.await(() -> !showing(R.string.Fte_new_report_desc));
        assertEquals(statusBar, main.getWindow().getStatusBarColor());

        main = (MainActivity) LaunchApp.run(LaunchApp.launch(), 1500).get();
        StandIn.await(() -> LaunchApp.texts(main).contains("by Sam Scout"));
        // The extra 3.5 seconds after the list loads give a tip time to appear; it must not, since
        // it was seen before the relaunch.
        StandIn.pause(3500);
        assertFalse(showing(R.string.Fte_new_report_desc));
    }

    @Test
    public void theReportScreenShowsTheEditTipThenTheOptionsTip() {
        StandIn.await(() -> showing(R.string.Fte_new_report_desc));
        main.findViewById(R.id.fte).performClick();
        // Opening a report queues two tips, edit first and then options, which the next steps
        // dismiss in turn.
        main.loadFragment(ReportLoaderFragment.Companion.newInstance(7001, null, -1), ReportLoaderFragment.Companion.getTAG(), true);
        StandIn.await(() -> showing(R.string.Fte_edit_report_desc));
        // A tap on the tips' frame hides the tip on screen, the first of the two queued.
        main.findViewById(R.id.fte).performClick();
        StandIn.await(() -> showing(R.string.Fte_option_report_desc));
        assertFalse(showing(R.string.Fte_edit_report_desc));
        // The options tip is dismissed by a tap on its own text rather than on the frame.
        LaunchApp.tap(main, main.getString(R.string.Fte_option_report_desc));
        StandIn.await(() -> !showing(R.string.Fte_option_report_desc));
    }
}
