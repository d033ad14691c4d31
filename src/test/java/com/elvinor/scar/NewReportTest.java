package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewReportTest {
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.server();
        main = StandIn.scout();
    }

    private void tapResult(int position) {
        // The wizard's player page and match page share the resultList id, so this one helper taps
        // a row on both.
        LaunchApp.row(main.findViewById(R.id.resultList), position).performClick();
    }

    @Test
    public void theWizardLeadsFromAPlayerThroughItsMatchesAndATemplateToTheNewReport() {
        shadowOf(main).clickMenuItem(R.id.newReport);
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.Player_report)));
        LaunchApp.tap(main, main.getString(R.string.Player_report));
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.Find_Player)));
        EditText search = main.findViewById(R.id.mainContent).findViewById(R.id.searchText);
        search.setText("Ross1");
        // Setting "Ross1" leaves "Ross", so the test expects the search field to drop the digit.
        assertEquals("Ross", search.getText().toString());
        search.setText("Rossi");
        StandIn.await(() -> LaunchApp.texts(main).contains("M. Rossi"));
        tapResult(0);
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.Select_Matches)));
        tapResult(0);
        // This string is formatted with 1 and 6, and the test expects it as the third of the
        // screen's texts after one tap.
        assertEquals(main.getString(R.string.Selected_matches, 1, 6), LaunchApp.texts(main).get(2));
        LaunchApp.tap(main, main.getString(R.string.button_continue));
        StandIn.await(() -> LaunchApp.texts(main).contains("Player assessment"));
        LaunchApp.tap(main, "Player assessment");
        StandIn.awaitSuccess(main, R.string.Report_published_successfully);
        StandIn.await(() -> LaunchApp.texts(main).contains("Marco Rossi"));
        // Publishing leaves the new report open with its end-changes button shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonEndChanges).getVisibility());
    }
}
