/*
 * Robolectric tests of a loaded report's actions: sharing its PDF, the team sheet with both
 * line-ups and their substitutions, and the full roster. setUp starts the server and signs in a
 * scout with the EDIT and OPTIONS arguments. open loads a report by id through
 * ReportLoaderFragment and waits for its cards; the tests then tap menu items and buttons and read
 * the texts of the dialogs that appear, through LaunchApp.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.scar.fragments.ReportLoaderFragment;
import com.elvinor.scar.fragments.TeamRosterFragment;
import com.elvinor.scar.fragments.TeamSheetFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private MainActivity main;

    @Before
    public void setUp() {
        StandIn.server();
        main = StandIn.scout("EDIT", "OPTIONS");
    }

    private void open(long id) {
        main.loadFragment(ReportLoaderFragment.Companion.newInstance(id, null, -1), ReportLoaderFragment.Companion.getTAG(), true);
        StandIn.await(() -> {
            ViewGroup cards = main.findViewById(R.id.simpleCardContainer);
            // More than three cards is taken as the sign that the report's content has rendered.
            return cards != null && cards.getChildCount() > 3;
        });
    }

    @Test
    public void exportSharesThePdfThroughTheFileProvider() {
        open(7001);
        shadowOf(main).clickMenuItem(R.id.Export);
        Intent[] started = new Intent[1];
        // Polls until the export starts an activity, storing it in a one-element array the lambda
        // is allowed to write to.
        StandIn.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is named from the report's title with the space removed and shared from the
        // cache path of the app's file provider; the file itself must be non-empty.
        assertEquals("content://com.elvinor.scar.provider/cache/MarcoRossi.pdf", uri.toString());
        assertTrue(new File(main.getCacheDir(), "MarcoRossi.pdf").length() > 0);
    }

    /** The view of the dialog of that kind, once shown. */
    private View dialog(Class<? extends Fragment> type) {
        // requireView would throw for a fragment without a view, but shown has already waited for
        // one.
        return LaunchApp.shown(main, type).requireView();
    }

    @Test
    public void theTeamSheetShowsBothLineUpsAndTheirSubstitutions() {
        open(7008);
        LaunchApp.tap(main, main.getString(R.string.Team_Sheet));
        View sheet = dialog(TeamSheetFragment.class);
        List<String> home = LaunchApp.texts(sheet);
        // Names are shortened to an initial plus surname, with a two-digit year in brackets for
        // players.
        assertTrue(home.containsAll(List.of("Real Collina", "Alba Rossa", "4-4-2", "Coach of Real Collina ", "H. Conti ('03)", "B. Conti ")));
        // Hugo Conti leaves at the 60th minute for Bruno Conti: the row of each says when.
        assertEquals("60' B. Conti", home.get(home.indexOf("H. Conti ('03)") + 2));
        // The text two places after a name gives the substitution's minute and the other player.
        assertEquals("60' H. Conti", home.get(home.indexOf("B. Conti ") + 2));
        // Antoine Conti plays the whole match: a regular, not a substitute; Bruno Conti comes on.
        int regulars = home.indexOf(main.getString(R.string.Regular)), substitutes = home.indexOf(main.getString(R.string.Substitute));
        assertTrue(regulars < home.indexOf("A. Conti ('01)") && home.indexOf("A. Conti ('01)") < substitutes && substitutes < home.indexOf("B. Conti "));
        // Scrolling recycles rows: the coach's row, then Hugo Conti's, show Antoine Conti as his own; Bruno Conti's shows Hugo going out.
        RecyclerView lineup = sheet.findViewById(R.id.playerLineUp);
        View coach = lineupRow(lineup, "Coach of Real Collina "), hugo = lineupRow(lineup, "H. Conti ('03)"), bruno = lineupRow(lineup, "B. Conti ");
        int antoineAt = lineup.getChildAdapterPosition(lineupRow(lineup, "A. Conti ('01)")), hugoAt = lineup.getChildAdapterPosition(hugo);
        // Rebinding a holder must undo what its previous row set: the coach's row hid the shirt
        // number and photo, and both must come back visible with a real width.
        lineup.getAdapter().bindViewHolder(lineup.getChildViewHolder(coach), antoineAt);
        assertTrue(coach.findViewById(R.id.shirtNumber).getVisibility() == View.VISIBLE && coach.findViewById(R.id.shirtNumberCircle).getVisibility() == View.VISIBLE);
        assertTrue(coach.findViewById(R.id.profileImg).getVisibility() == View.VISIBLE && coach.findViewById(R.id.profileImg).getLayoutParams().width > 0);
        lineup.getAdapter().bindViewHolder(lineup.getChildViewHolder(hugo), antoineAt);
        // A substituted row rebound to a player who plays throughout must clear its substitution
        // icon and name.
        assertEquals(View.INVISIBLE, hugo.findViewById(R.id.subInOutImage).getVisibility());
        assertEquals("", ((TextView) hugo.findViewById(R.id.substituteName)).getText().toString());
        lineup.getAdapter().bindViewHolder(lineup.getChildViewHolder(bruno), hugoAt);
        // The reverse: a row rebound to the player who goes off must show the sub-out arrow.
        assertEquals(R.drawable.arrow_sub_out, shadowOf(((ImageView) bruno.findViewById(R.id.subInOutImage)).getDrawable()).getCreatedFromResId());
        sheet.findViewById(R.id.teamBBtn).performClick();
        // Idles the main looper so the away line-up is bound before its texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> away = LaunchApp.texts(sheet);
        assertTrue(away.containsAll(List.of("Coach of Alba Rossa ", "M. Rossi ('88)", "L. Rossi ('06)")));
        assertFalse(away.contains(main.getString(R.string.Substitute)));
        assertFalse(away.contains("H. Conti ('03)"));
    }

    /** The row of the line-up that names that player (the sheet lays every row out). */
    private static View lineupRow(RecyclerView lineup, String name) {
        // The name must be among the laid-out rows, since the loop has no other exit.
        for (int i = 0; ; i++) {
            if (LaunchApp.texts(lineup.getChildAt(i)).contains(name)) {
                return lineup.getChildAt(i);
            }
        }
    }

    @Test
    public void theFullRosterListsTheTeamsPlayers() {
        open(7010);
        LaunchApp.tap(main, main.getString(R.string.Full_roster));
        View roster = dialog(TeamRosterFragment.class);
        List<String> rows = LaunchApp.texts(roster);
        // The first text is skipped; the next eight form one row: shirt number, role, name and
        // five zero counts.
        assertEquals(List.of("8", "MIDFIELDER", "R. Silva ('89)", "0", "0", "0", "0", "0"), rows.subList(1, 9));
        assertTrue(rows.containsAll(List.of("E. Silva ('07)", "L. Silva ('91)", "G. Silva ('05)")));
    }
}
