/*
 * Tests the players tab: its rows, the search, the filter page, a player's page, sharing and app
 * links. Each test starts from setUp, which shows the tab and waits until all eight players are
 * loaded. Later row counts are read against that baseline. The server's seed, shares and fields
 * are checked directly where the effect lies beyond the screen. The list loads asynchronously, so
 * every check polls with StandIn.await rather than asserting at once.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.reports.TemplateMgr;
import com.elvinor.scar.fragments.PlayerFilterFragment;
import com.elvinor.scar.fragments.PlayerFragment;
import com.elvinor.scar.fragments.ReportLoaderFragment;
import com.elvinor.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /** The players with reports the scout sees. */
    private static final int PLAYERS = 8;
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandIn.server();
        main = StandIn.scout("EDIT", "OPTIONS");
        main.showFragmentById(R.id.tab_players);
        // Later tests compare their counts with PLAYERS, so they rely on this wait for the full
        // list.
        StandIn.await(() -> rows() == PLAYERS);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.reportlist);
    }

    private int rows() {
        // The polls start before the list or its adapter exists, so either missing counts as zero
        // rows instead of throwing.
        return list() == null || list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    private View row(int position) {
        return LaunchApp.row(list(), position);
    }

    private Fragment shown(Class<? extends Fragment> type) {
        return LaunchApp.shown(main, type);
    }

    private void search(String text) {
        shadowOf(main).clickMenuItem(R.id.searchReport);
        TextView field = main.getSearchView().getSearchText();
        field.setText(text);
        // The search runs on the key-up of Enter, not on each letter typed.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Opens the page of the player in the first row. */
    private PlayerFragment openFirst() {
        row(0).performClick();
        return (PlayerFragment) shown(PlayerFragment.class);
    }

    /** A finger on the range bar where the thumb value (0 to 1000) lies, lifted there. */
    private static void drag(View bar, int value) {
        long now = SystemClock.uptimeMillis();
        float radius = bar.getHeight() / 3f;
        // The thumb's centre can go no nearer an edge than the radius, so the value is spread over
        // the width minus both radii. For a bar 330 wide and 30 high, the radius is 10. A value of
        // 400 gives 10 + 310 × 0.4 = 134.
        float x = radius + (bar.getWidth() - 2 * radius) * value / 1000f;
        // Down and up land at the same x, so the bar sees a tap at that point, not a slide.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void eachRowShowsThePlayersFiguresAndTheSearchNarrowsTheList() {
        // containsAll ignores order, so the five texts may come in any order within the first row.
        StandIn.await(() -> LaunchApp.texts(row(0)).containsAll(List.of("Marco Rossi", "Alba Rossa, '88 (38)", "2", "3.5/5", "GOALKEEPER")));
        search("Silva");
        StandIn.await(() -> rows() == 2);
        assertTrue(LaunchApp.texts(row(0)).contains("Luca Silva") && LaunchApp.texts(row(1)).contains("Pablo Silva"));
    }

    /** The settings' rating type is taken at the next start of the account (kept by the template manager); stars until then. */
    @Test
    public void theAverageRatingIsShownOnTheScaleOfTheSettings() throws Exception {
        // The rating type is changed in the server's seed, and the template manager is refreshed
        // to read it. The test waits until the manager holds 3 before the account is set up again.
        server.seed.getJSONObject("config").put("ratingType", 3);
        TemplateMgr.instance().refresh();
        StandIn.await(() -> TemplateMgr.instance().ratingType() == 3);
        main.setupForAccount();
        main.showFragmentById(R.id.tab_players);
        // On this scale the first player's 3.5 of 5 becomes 70 of 100.
        StandIn.await(() -> rows() == PLAYERS && LaunchApp.texts(row(0)).contains("70/100"));
    }

    @Test
    public void theFilterCountsTheMatchingPlayersAppliesAndResets() {
        shadowOf(main).clickMenuItem(R.id.filterNotActive);
        View filter = shown(PlayerFilterFragment.class).requireView();
        Button show = filter.findViewById(R.id.showResultButton);
        drag(filter.findViewById(R.id.ageRangeBar), 400);
        // The button's label carries the count of players that match, 6 here. The count arrives
        // later, so it is polled.
        StandIn.await(() -> main.getString(R.string.Show_results, 6).contentEquals(show.getText()));
        show.performClick();
        StandIn.await(() -> rows() == 6);
        shadowOf(main).clickMenuItem(R.id.filter);
        View again = shown(PlayerFilterFragment.class).requireView();
        // Reopening the filter keeps the applied range.
        assertEquals("29 - 38", ((TextView) again.findViewById(R.id.ageRangeValue)).getText().toString());
        drag(again.findViewById(R.id.ageRangeBar), 740);
        // A second drag at 740 moves only the upper bound; the lower stays at 29.
        assertEquals("29 - 34", ((TextView) again.findViewById(R.id.ageRangeValue)).getText().toString());
        ((Spinner) again.findViewById(R.id.recommendationSpinner)).setSelection(3);
        Button none = again.findViewById(R.id.showResultButton);
        // With the recommendation at index 3 added, nothing matches, so the button reads NoResult
        // and is disabled.
        StandIn.await(() -> main.getString(R.string.NoResult).contentEquals(none.getText()));
        assertFalse(none.isEnabled());
        // A change, then the reset at once: the change's count comes after the filter has gone.
        drag(again.findViewById(R.id.ageRangeBar), 800);
        shadowOf(main).clickMenuItem(R.id.resetFilter);
        // The reset brings back all eight rows.
        StandIn.await(() -> rows() == PLAYERS);
    }

    @Test
    public void aRowOpensThePlayersPageWithHisReports() {
        PlayerFragment page = openFirst();
        StandIn.await(() -> LaunchApp.texts(page.requireView()).containsAll(List.of("Marco Rossi", "2")));
        RecyclerView reports = page.requireView().findViewById(R.id.reportlist);
        // The adapter holds the player's two reports before any row view is laid out, so both are
        // awaited in turn.
        StandIn.await(() -> reports.getAdapter() != null && reports.getAdapter().getItemCount() == 2);
        StandIn.await(() -> reports.getChildCount() > 0);
        reports.getChildAt(0).performClick();
        // The tapped report opens on the report loader page.
        shown(ReportLoaderFragment.class);
    }

    @Test
    public void shareSendsThePlayerAndOpensItsLinkButNotForAPrivatePlayer() {
        openFirst();
        // The page is given half a second before its menu is used.
        StandIn.pause(500);
        shadowOf(main).clickMenuItem(R.id.openProfile);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent it polled for.
        StandIn.await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The hash is everything after "?id="; the +4 skips those four characters. For
        // "...?id=abc" the hash is "abc".
        String hash = started[0].getDataString().substring(started[0].getDataString().indexOf("?id=") + 4);
        // The shared hash must be one the server recorded.
        assertTrue(server.shares.containsKey(hash));
        main.onBackPressed();
        // Back must return to the full list, shown with all eight rows, before the next search.
        StandIn.await(() -> list() != null && list().isShown() && rows() == PLAYERS);
        search("Matteo");
        StandIn.await(() -> rows() == 1);
        openFirst();
        StandIn.pause(500);
        // For Matteo's player the open-profile item stays hidden.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.openProfile).isVisible());
    }

    @Test
    public void appLinksOpenAPlayersPageOrAReport() {
        // A playerId link opens the player's page; the extra from parameter does not stop it. A
        // reportId link opens the report loader instead.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("scar://open?playerId=1001&from=share")));
        StandIn.await(() -> LaunchApp.texts(shown(PlayerFragment.class).requireView()).contains("Marco Rossi"));
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("scar://open?reportId=7003")));
        StandIn.await(() -> LaunchApp.texts(shown(ReportLoaderFragment.class).requireView()).contains("Luca Silva"));
    }
}
