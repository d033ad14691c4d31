/*
 * Drives the Reports tab of MainActivity under Robolectric against the server that StandIn
 * restarts for each test. It covers paging, search, filtering, swipe deletion, offline behaviour,
 * and the permission flags parsed into ReportItem. setUp signs in and waits for ten rows, and the
 * later counts in this class build on that first page. The helpers share the list field: rowWhere
 * scrolls row by row to find a bound ReportItem, while choose and latestMessage act on whatever
 * dialog Robolectric recorded last. Every wait goes through StandIn.await, which idles the main
 * looper in small steps until the condition holds or twenty seconds pass.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.reports.ReportHandler;
import com.elvinor.scar.adapters.ReportsAdapter;
import com.elvinor.scar.models.ReportItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReportsTabTest {
    private MainActivity main;
    /**
     * Reassigned whenever a test reopens the tab, because reopening builds a new RecyclerView and
     * the old one stops changing.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // Restarting the server also closes any app left open by an earlier test and points the
        // endpoint preference at the new server, so the sign-in below reaches it.
        StandIn.server();
        main = (MainActivity) StandIn.signIn("scout@club.example", "scout-pass").get();
        list = main.findViewById(R.id.reportlist);
        StandIn.await(() -> rows() == 10);
    }

    private int rows() {
        // Counts the adapter's items, not laid-out children, so rows off screen are counted too.
        return list.getAdapter().getItemCount();
    }

    /** The position of the first row that the test accepts, scrolled to. */
    private int rowWhere(java.util.function.Predicate<ReportItem> test) {
        for (int i = 0; i < rows(); i++) {
            // A row's holder exists only once it has been scrolled to and the looper idled; for
            // rows still not laid out, findViewHolderForAdapterPosition returns null and they are
            // passed over.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && test.test((ReportItem) row.itemView.getTag())) {
                return i;
            }
        }
        // Thrown as an AssertionError so that rowWhereOrMinus can turn a miss into -1.
        throw new AssertionError("no such row");
    }

    private void enter(TextView field, String text) {
        field.setText(text);
        // Only the release of Enter is sent, after the text is set, so the field acts on the text
        // exactly as entered.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // getChildAt counts only laid-out children, so the index must be within the rows the
        // dialog's list has drawn.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestMessage() {
        // Works only for dialogs built with a message, since other dialogs have no
        // android.R.id.message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theListPagesThroughTheServersReportsAndOpensOne() {
        assertTrue(LaunchApp.texts(main).contains("by Sam Scout"));
        // Scrolling far past the end asks for the next page, which the test expects to take the
        // count from 10 to 13.
        list.scrollBy(0, 100000);
        StandIn.await(() -> rows() == 13);
        list.scrollToPosition(0);
        StandIn.await(() -> list.getChildCount() > 0);
        // Clicking the first child opens its report from the top of the list.
        list.getChildAt(0).performClick();
        // The report's cards show once its load has ended, so no load goes on into the next test.
        StandIn.await(() -> main.<ViewGroup>findViewById(R.id.simpleCardContainer) != null
                && main.<ViewGroup>findViewById(R.id.simpleCardContainer).getChildCount() > 0);
    }

    @Test
    public void pagingCountsOnlyTheServersRowsAfterTheOfflineOnes() {
        // Ten offline reports go in before the tab is reopened. The tab should then show 20 rows
        // (10 offline plus 10 from the server), and 23 after paging, so the offline rows must not
        // be counted as server rows already fetched.
        for (int i = 0; i < 10; i++) {
            ReportHandler.instance().createOffline("RPT_PLAYER", 301, "Trialist " + i, new ArrayList<>());
        }
        main.showFragmentById(R.id.tab_reports);
        // The wait first checks that the view has changed, so it does not count rows of the old
        // list before the new tab is laid out.
        StandIn.await(() -> main.findViewById(R.id.reportlist) != list && rowsOf(main.findViewById(R.id.reportlist)) == 20);
        list = main.findViewById(R.id.reportlist);
        list.scrollBy(0, 100000);
        StandIn.await(() -> rows() == 23);
    }

    private static int rowsOf(RecyclerView view) {
        // Returns 0 for a null view, which covers the moment before the reopened tab's list is in
        // the layout.
        return view == null ? 0 : view.getAdapter().getItemCount();
    }

    @Test
    public void searchReloadsWithTheTextAndRefusesOneTooShort() {
        // Opening search hides the toolbar; the first cancel below only clears the text, and the
        // second closes search and shows the toolbar again.
        shadowOf(main).clickMenuItem(R.id.searchReport);
        assertEquals(View.GONE, main.getToolbar().getVisibility());
        TextView search = main.getSearchView().getSearchText();
        // Two letters are refused with a toast, while four reload the list, which the test expects
        // to narrow to one match.
        enter(search, "Hu");
        assertEquals("Search term too short..", ShadowToast.getTextOfLatestToast());
        enter(search, "Hugo");
        StandIn.await(() -> rows() == 1);
        main.findViewById(R.id.cancelSearch).performClick();
        assertEquals("", search.getText().toString());
        main.findViewById(R.id.cancelSearch).performClick();
        assertEquals(View.VISIBLE, main.getToolbar().getVisibility());
    }

    @Test
    public void aFilterKeepsOneReportTypeUntilAllResultsAreAskedFor() {
        shadowOf(main).clickMenuItem(R.id.filterNotActive);
        // The first type in the dialog leaves nine rows, and the menu then offers filter in place
        // of filterNotActive; choosing the third entry of that dialog asks for all results again.
        choose(0);
        StandIn.await(() -> rows() == 9);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.filter) != null);
        shadowOf(main).clickMenuItem(R.id.filter);
        choose(2);
        StandIn.await(() -> rows() == 10);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.filterNotActive) != null);
    }

    @Test
    public void aSwipeDeletesAfterConfirmingButNotALinkedReportNorAnotherAuthors() {
        ReportsAdapter adapter = (ReportsAdapter) list.getAdapter();
        // A linked report and a report the user cannot edit each get a refusal message rather than
        // the confirmation.
        adapter.deleteItem(rowWhere(r -> r.isLinkedReport()));
        assertEquals(main.getString(R.string.Can_not_remove_a_linked_report), latestMessage());
        adapter.deleteItem(rowWhere(r -> !r.isEditable()));
        assertEquals(main.getString(R.string.You_not_allowed_to_delete_report), latestMessage());

        int mine = rowWhere(r -> r.isEditable() && !r.isLinkedReport() && !r.getHasChildren());
        // The id is read before deleting because positions shift once the row is gone.
        long id = ((ReportItem) list.findViewHolderForAdapterPosition(mine).itemView.getTag()).getId();
        adapter.deleteItem(mine);
        assertEquals(main.getString(R.string.Are_you_sure_to_remove), latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list reloads to ten rows and no row holds that id anymore; rowWhereOrMinus answers
        // -1 instead of failing.
        StandIn.await(() -> rows() == 10 && list.getChildCount() > 0 && rowWhereOrMinus(r -> r.getId() == id) < 0);
    }

    @Test
    public void withoutNetworkTheListHoldsTheOfflineReportsOnlyAndReloadsWhenItReturns() {
        StandIn.network(false);
        try {
            offlineList();
        } finally {
            StandIn.network(true);
        }
        // After the network returns, the list reloads to 11 rows: the one offline report plus ten
        // from the server.
        StandIn.await(() -> rowsOf(main.findViewById(R.id.reportlist)) == 11);
    }

    private void offlineList() {
        // With no network, the server's rows are gone and the no-result text gives the reason.
        StandIn.await(() -> rows() == 0);
        assertEquals(main.getString(R.string.Impossible_to_show_data_no_network), ((TextView) main.findViewById(R.id.noResult)).getText().toString());
        ReportHandler.instance().createOffline("RPT_PLAYER", 301, "Trialist", new ArrayList<>());
        // The offline report shows only after the tab is reopened, which builds a new list view.
        main.showFragmentById(R.id.tab_reports);
        StandIn.await(() -> main.findViewById(R.id.reportlist) != list && rowsOf(main.findViewById(R.id.reportlist)) == 1);
        assertTrue(LaunchApp.texts(main).contains("Trialist"));
    }

    @Test
    public void thePermissionIconFollowsTheVisibilityAgainstTheAccountsGroups() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Each ReportItem is built from this JSON with only the visibility object changed in place
        // of %s.
        String row = "{\"id\":1,\"type\":\"RPT_PLAYER\",\"author\":{\"id\":11,\"name\":\"Sam\"},\"visibility\":%s}";
        // For example, the organisation case has group {"1":["A_VIEW"]}, while the managers and
        // group cases put rights under subgroup "11", the author's id, and the last case leaves
        // both maps empty.
        ReportItem organisation = gson.fromJson(String.format(row, "{\"group\":{\"1\":[\"A_VIEW\"]},\"subgroup\":{}}"), ReportItem.class);
        ReportItem managers = gson.fromJson(String.format(row, "{\"group\":{},\"subgroup\":{\"11\":[\"A_VIEW\"]}}"), ReportItem.class);
        ReportItem group = gson.fromJson(String.format(row, "{\"group\":{},\"subgroup\":{\"11\":[\"U_VIEW\",\"U_EDIT\"]}}"), ReportItem.class);
        ReportItem me = gson.fromJson(String.format(row, "{\"group\":{},\"subgroup\":{}}"), ReportItem.class);
        assertTrue(organisation.isPermissionOrganization());
        assertTrue(managers.isPermissionManagers());
        assertTrue(group.isPermissionGroup());
        assertTrue(me.isPermissionMe());
    }

    private int rowWhereOrMinus(java.util.function.Predicate<ReportItem> test) {
        // Turns rowWhere's AssertionError into -1 so a wait can poll until a row has gone.
        try {
            return rowWhere(test);
        } catch (AssertionError e) {
            return -1;
        }
    }
}
