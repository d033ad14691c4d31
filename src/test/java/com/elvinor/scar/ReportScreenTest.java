package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.androdpdf.PdfViewer;
import com.elvinor.reports.PlayerData;
import com.elvinor.reports.ReportHandler;
import com.elvinor.reports.ReportModule;
import com.elvinor.scar.cardsreport.ChapterCard;
import com.elvinor.scar.cardsreport.MarketPlayerCard;
import com.elvinor.scar.cardsreport.PlayerCard;
import com.elvinor.scar.cardsreport.ProsCard;
import com.elvinor.scar.cardsreport.DiagramCard;
import com.elvinor.scar.cardsreport.LinkedPlayerCard;
import com.elvinor.scar.cardsreport.QuickCommentCard;
import com.elvinor.scar.cardsreport.RoleCard;
import com.elvinor.scar.cardsreport.RatingCard;
import com.elvinor.scar.cardsreport.RecommendationCard;
import com.elvinor.scar.cardsreport.TagCard;
import com.elvinor.scar.controls.GenericEditText;
import com.elvinor.scar.controls.PickPlayerFullScreen;
import com.elvinor.scar.controls.RecommendationWidget;
import com.elvinor.scar.fragments.PdfViewFragment;
import com.elvinor.scar.fragments.ReportLoaderFragment;
import com.elvinor.scar.fragments.wizard.PlayerSearchFragment;
import com.elvinor.scar.utils.Scar;
import com.elvinor.standin.StandInServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportScreenTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandIn.server();
        // A scout who has seen the report screen's tips (their own test is in the tips' tests).
        main = StandIn.scout("EDIT", "OPTIONS", "SHARE");
    }

    /** Opens the report as a row of the list does, and waits for its cards and its tips. */
    private ReportLoaderFragment open(long id) {
        // The id -1 and the null mirror how a list row opens a report. The true adds the screen to
        // the back stack, so back and popBackStackImmediate can leave it.
        main.loadFragment(ReportLoaderFragment.Companion.newInstance(id, null, -1), ReportLoaderFragment.Companion.getTAG(), true);
        StandIn.await(() -> cards() != null && cards().getChildCount() > 0);
        // The cards show before the tips have run, so the tips get a further pause here.
        StandIn.pause(1200);
        return screen();
    }

    private ReportLoaderFragment screen() {
        return (ReportLoaderFragment) main.getSupportFragmentManager().findFragmentByTag(ReportLoaderFragment.Companion.getTAG());
    }

    private ViewGroup cards() {
        return main.findViewById(R.id.simpleCardContainer);
    }

    /** The first card of that kind, once the screen shows it. */
    @SuppressWarnings("unchecked")
    private <T extends View> T card(Class<T> type) {
        // The array carries the match out of the lambda. The loop stops at the first match,
        // because a non-matching child leaves found[0] null.
        View[] found = new View[1];
        StandIn.await(() -> {
            for (int i = 0; cards() != null && i < cards().getChildCount() && found[0] == null; i++) {
                found[0] = type.isInstance(cards().getChildAt(i)) ? cards().getChildAt(i) : null;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** Taps Edit once the read mode's tips have been posted (they look for the Edit button a second after). */
    private void edit() {
        StandIn.pause(1100);
        main.findViewById(R.id.buttonEdit).performClick();
        card(RecommendationCard.class);
        // The same second is waited again once edit mode shows its cards.
        StandIn.pause(1100);
    }

    /** Types into the text editor that a card opened and taps its done item. */
    private void typeInEditor(String text) {
        GenericEditText editor = LaunchApp.shown(main, GenericEditText.class);
        ((EditText) editor.requireView().findViewById(R.id.comment)).setText(text);
        ((Toolbar) editor.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.edit_done, 0);
        // The editor writes into the module when it closes, so waiting until its view is gone lets
        // the next assertion see the text.
        StandIn.await(() -> editor.getView() == null);
    }

    /** Types into a field of a card and ends with the keyboard's Done. */
    private static void typeInField(TextView field, String text) {
        field.requestFocus();
        field.setText(text);
        // Done on the keyboard commits the field to the module; the tests assert on the module at
        // once after this call.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private ReportModule module(long id) {
        // The report's modules are keyed by their number, so module(3) is the recommendation and
        // rating module of report 7001.
        return screen().getReport().getData().getModules().get(id);
    }

    private static void rateUp(View rateControl) {
        View bar = ((ViewGroup) rateControl).getChildAt(0);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    /** The recommendation of report 7001 as the server holds it. */
    private String savedRecommendation() throws Exception {
        // In the server's JSON the module key is the string "3".
        return server.documents.get(7001L).getJSONObject("data").getJSONObject("modules").getJSONObject("3")
                .getJSONObject("data").getJSONObject("opinion").getString("recommendation");
    }

    private void save() {
        main.findViewById(R.id.buttonEndChanges).performClick();
        // Waiting for the success message makes sure the server holds the document before the
        // caller reads it.
        StandIn.awaitSuccess(main, R.string.Report_published_successfully);
    }

    @Test
    public void aReportShowsOneCardPerModuleInReadModeWithItsMenu() {
        open(7001);
        assertTrue(LaunchApp.texts(main).containsAll(List.of("Marco Rossi", "Attached videos", "Recommendation", "Sign now",
                "Overall rating", "4 ★", "Technique", "Passing", "Pros", "Cons", "Salary (EUR)", "Tags", "Pressing shape", "Wins the ball high")));
        // Technique is counted exactly once, so no card is shown twice.
        assertEquals(1, LaunchApp.texts(main).stream().filter("Technique"::equals).count());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonEdit).getVisibility());
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.Show_preview).isVisible());
        // Both items show in read mode while the network is up.
        assertTrue(menu.findItem(R.id.Export).isVisible());
    }

    @Test
    public void eachCardKindCarriesWhatWasEnteredIntoTheReport() throws Exception {
        open(7001);
        edit();
        ((RecommendationWidget) card(RecommendationCard.class).findViewById(R.id.recommendationSpinner)).setSelection(3);
        // Spinner index 3 holds "Not interested". The module updates after the change, so it is
        // polled.
        StandIn.await(() -> "Not interested".equals(module(3).getData().getOpinion().getRecommendation()));
        ((CheckBox) card(RatingCard.class).findViewById(R.id.calculatedRateCheck)).setChecked(true);
        assertTrue(module(3).getData().getOpinion().getRatingCalculated());

        ChapterCard chapter = card(ChapterCard.class);
        chapter.findViewById(R.id.sectionComment).performClick();
        typeInEditor("Clean first touch");
        assertEquals("Clean first touch", module(4).getData().getChapter().getComment().getContent());
        ((CheckBox) chapter.findViewById(R.id.calculatedRateCheck)).setChecked(false);
        rateUp(chapter.findViewById(R.id.scarRating));
        assertEquals(Long.valueOf(20), module(4).getData().getChapter().getRating().getContent());
        // The visibility toggle hides the chapter module.
        chapter.findViewById(R.id.sectionVisibility).performClick();
        assertFalse(module(4).getVisible());

        card(ProsCard.class).findViewById(R.id.buttonPlus).performClick();
        typeInEditor("Reads the game");
        // The new pro lands at index 2, after the two that report 7001 already holds.
        assertEquals("Reads the game", module(9).getData().getProcons().getPros().get(2).getContent());

        card(QuickCommentCard.class).findViewById(R.id.comment).performClick();
        typeInEditor("Worth a second look");
        assertEquals("Worth a second look", module(11).getData().getCommentTags().getComment().getContent());
        TagCard tags = card(TagCard.class);
        tags.findViewById(R.id.buttonPlus).performClick();
        typeInEditor("Leader");
        assertEquals(List.of("Leader"), module(11).getData().getCommentTags().getTags());
        // removeTag takes away the only tag, leaving an empty list.
        tags.findViewById(R.id.removeTag).performClick();
        assertEquals(List.of(), module(11).getData().getCommentTags().getTags());

        typeInField(card(MarketPlayerCard.class).findViewById(R.id.agentText), "A. Agent");
        // The salary is typed as text but stored as a Long.
        typeInField(card(MarketPlayerCard.class).findViewById(R.id.salaryText), "5000");
        assertEquals("A. Agent", module(10).getData().getMarket().getAgent().getContent());
        assertEquals(Long.valueOf(5000), module(10).getData().getMarket().getSalary().getContent());

        DiagramCard diagram = card(DiagramCard.class);
        diagram.findViewById(R.id.diagramTitle).performClick();
        typeInEditor("Pressing trap");
        diagram.findViewById(R.id.diagramComment).performClick();
        typeInEditor("Closes the left lane");
        assertEquals("Pressing trap", module(13).getData().getDiagram().getTitle().getContent());
        assertEquals("Closes the left lane", module(13).getData().getDiagram().getComment().getContent());
        // The edits stay local until saved, so the report counts as modified.
        assertTrue(ReportHandler.instance().modified(7001));
    }

    /** The preview lists the pages of the server's PDF of the report, which holds what was entered and nothing internal. */
    @Test
    public void thePreviewShowsThePagesOfTheServersPdfOfTheReport() throws Exception {
        open(7001);
        edit();
        card(ProsCard.class).findViewById(R.id.buttonPlus).performClick();
        typeInEditor("Quick turns");
        save();
        shadowOf(main).clickMenuItem(R.id.Show_preview);
        PdfViewFragment preview = LaunchApp.shown(main, PdfViewFragment.class);
        // The PDF file arrives from the server later than the fragment, so it is polled.
        StandIn.await(() -> preview.getFile() != null);
        PdfViewer viewer = (PdfViewer) ((ViewGroup) preview.requireView()).getChildAt(0);
        try (PDDocument document = Loader.loadPDF(preview.getFile())) {
            assertEquals(document.getNumberOfPages(), viewer.getAdapter().getItemCount());
            String text = new PDFTextStripper().getText(document);
            // The stripped text puts two spaces between a label and its value.
            assertTrue(text, text.contains("Pros  Quick turns") && text.contains("Recommendation  Sign now") && text.contains("Passing"));
            // No internal key names and no "null" may leak into the printed report.
            assertFalse(text, text.contains("null") || text.contains("procons") || text.contains("commentTags"));
        }
        assertNotNull(((ImageView) LaunchApp.row(viewer, 0)).getDrawable());
        // A file that is no PDF is refused.
        File notPdf = new File(main.getCacheDir(), "not.pdf");
        Files.write(notPdf.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        // attachFile returns false for a file that does not parse as PDF.
        assertFalse(new PdfViewer(main).attachFile(notPdf));
    }

    @Test
    public void doneSyncsTheEditsNotifiesAndReturnsToReadMode() throws Exception {
        open(7001);
        edit();
        // Done with nothing changed goes straight back to read mode.
        main.findViewById(R.id.buttonEndChanges).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonEdit).getVisibility());
        edit();
        ((RecommendationWidget) card(RecommendationCard.class).findViewById(R.id.recommendationSpinner)).setSelection(2);
        save();
        // One save gives one report_updated notification.
        StandIn.await(() -> server.notifications.size() == 1);
        assertEquals("notifications.scouting_area.contents.report_updated", server.notifications.get(0).getString("contentType"));
        assertEquals("Monitor", savedRecommendation());
        StandIn.await(() -> main.findViewById(R.id.buttonEdit) != null && main.findViewById(R.id.buttonEdit).isShown());
        assertTrue(LaunchApp.texts(main).contains("Monitor"));
    }

    @Test
    public void backWithUnsavedChangesAsksAndTrashOrSave() throws Exception {
        open(7001);
        edit();
        ((RecommendationWidget) card(RecommendationCard.class).findViewById(R.id.recommendationSpinner)).setSelection(2);
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button throws the edit away, so the flag clears and "Sign now" shows again.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> !ReportHandler.instance().modified(7001) && LaunchApp.texts(main).contains("Sign now"));

        edit();
        ((RecommendationWidget) card(RecommendationCard.class).findViewById(R.id.recommendationSpinner)).setSelection(2);
        StandIn.await(() -> ReportHandler.instance().modified(7001));
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.await(() -> screen() == null);
        assertEquals("Monitor", savedRecommendation());
    }

    /** The report may be left while it is sent, after Done or after Save changes and exit: the save ends all the same. */
    @Test
    public void aReportLeftWhileItIsSentIsSavedAllTheSame() throws Exception {
        open(7001);
        edit();
        ((RecommendationWidget) card(RecommendationCard.class).findViewById(R.id.recommendationSpinner)).setSelection(2);
        main.findViewById(R.id.buttonEndChanges).performClick();
        // The screen is popped straight after Done, while the save is still in flight.
        main.getSupportFragmentManager().popBackStackImmediate();
        StandIn.awaitSuccess(main, R.string.Report_published_successfully);
        assertEquals("Monitor", savedRecommendation());

        open(7001);
        edit();
        ((RecommendationWidget) card(RecommendationCard.class).findViewById(R.id.recommendationSpinner)).setSelection(3);
        StandIn.await(() -> ReportHandler.instance().modified(7001));
        main.onBackPressed();
        synchronized (ReportHandler.instance()) { // the sync waits till the screen is left
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling inside the lock lets the dialog's click run; the sync still cannot go on. The
            // screen is popped before the lock is released.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        // The first and the second save each leave one notification.
        StandIn.await(() -> server.notifications.size() == 2);
        assertEquals("Not interested", savedRecommendation());
        // The reports list is what shows once the screen has gone.
        assertTrue(LaunchApp.texts(main).contains("by Sam Scout"));
    }

    /** A recreated activity (a change of the system's settings) starts anew at the Reports list, with no editor left over, and goes on from there. */
    @Test
    public void aRecreatedActivityGoesOnFromTheReportsList() {
        open(7001);
        edit();
        card(QuickCommentCard.class).findViewById(R.id.comment).performClick();
        LaunchApp.shown(main, GenericEditText.class);
        MainActivity before = main;
        main.recreate();
        // The recreated activity registers itself with Scar, so a new instance marks the end of
        // the recreate.
        StandIn.await(() -> Scar.getInstance() != before);
        MainActivity again = Scar.getInstance();
        StandIn.await(() -> LaunchApp.texts(again).contains("by Sam Scout"));
        // The text editor that was open must not come back with the new activity.
        assertTrue(again.getSupportFragmentManager().getFragments().stream().noneMatch(GenericEditText.class::isInstance));
        // main is switched so that card() and the other helpers look in the new activity.
        main = again;
        LaunchApp.tap(again, "Marco Rossi");
        card(RecommendationCard.class);
    }

    @Test
    public void shareStoresTheVisibilityAndTheSaveTellsOfIt() throws Exception {
        open(7001);
        edit();
        main.findViewById(R.id.buttonShare).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first choice sets the visibility label to "me".
        choices.getListView().performItemClick(choices.getListView().getChildAt(0), 0, 0);
        assertEquals("me", screen().getReport().getVisibility().getLabel());
        save();
        // The save with a changed visibility gives two notifications, one of them report_shared.
        StandIn.await(() -> server.notifications.size() == 2);
        assertTrue(server.notifications.stream().anyMatch(n -> "notifications.scouting_area.contents.report_shared".equals(n.optString("contentType"))));
        // The server stores the visibility label on the document itself.
        assertEquals("me", server.documents.get(7001L).getJSONObject("visibility").getString("label"));
    }

    @Test
    public void removeAsksThenDeletesTheReportAndLeaves() {
        open(7003);
        edit();
        shadowOf(main).clickMenuItem(R.id.Remove);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message view must hold the remove question.
        assertEquals(main.getString(R.string.Are_you_sure_to_remove), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> screen() == null);
        // Once removed, the server holds no document for 7003.
        assertNull(server.documents.get(7003L));
    }

    @Test
    public void aPlayerCardOpensItsLinkedReportAndBackReturnsToTheParent() {
        open(7008);
        card(PlayerCard.class);
        LaunchApp.tap(main, main.getString(R.string.View_full_player_report));
        // "Nationality:" shows once the linked player's report has loaded.
        StandIn.await(() -> LaunchApp.texts(main).contains("Nationality:"));
        assertTrue(LaunchApp.texts(main).contains("Hugo Conti"));
        // The pause lets the report's delayed tips run before back is pressed.
        StandIn.pause(1100);
        main.onBackPressed();
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.View_full_player_report)));
        // Back returns to the parent match report, with its fixture title.
        assertTrue(LaunchApp.texts(main).contains("Real Collina VS Alba Rossa"));
    }

    /** The module of that type on the screen's report (the first one that passes the test). */
    private ReportModule moduleOf(String type, java.util.function.Predicate<ReportModule> test) {
        // get() throws when no module matches, which fails the calling test.
        return screen().getReport().getData().getModules().values().stream().filter(m -> m.getType().equals(type) && test.test(m)).findFirst().get();
    }

    /** A finger lifted at that point of the pitch (in percent of its size), once the pitch has been drawn. */
    private static void pickZone(View pitch, float x, float y) {
        // The pitch is drawn onto a bitmap of its own size before it is touched. A point at 50 by
        // 50 on a 400 × 300 pitch lands at (200, 150).
        pitch.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(pitch.getWidth(), pitch.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        float px = pitch.getWidth() * x / 100;
        float py = pitch.getHeight() * y / 100;
        pitch.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, px, py, 0));
        pitch.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, px, py, 0));
    }

    @Test
    public void theRoleCardCarriesThePickedPositions() {
        open(7001);
        edit();
        // The positions are captured before the tap, so a change can be told apart.
        List<String> before = moduleOf("playerEntitySummary", m -> true).getData().getPes().getPositions();
        pickZone(card(RoleCard.class).findViewById(R.id.pickPlayerRole), 50, 50);
        StandIn.await(() -> !moduleOf("playerEntitySummary", m -> true).getData().getPes().getPositions().equals(before));
    }

    /** Offline the menus that need the server hide and Done keeps the edit on the phone; back online, Done syncs it. */
    @Test
    public void offlineTheMenuHidesAndTheEditIsSyncedOnceTheNetworkReturns() throws Exception {
        open(7001);
        // Turning the network back on in finally keeps it on for later tests, even when an
        // assertion fails here.
        StandIn.network(false);
        try {
            StandIn.await(() -> !shadowOf(main).getOptionsMenu().findItem(R.id.Show_preview).isVisible());
            assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.Export).isVisible());
            edit();
            ((RecommendationWidget) card(RecommendationCard.class).findViewById(R.id.recommendationSpinner)).setSelection(2);
            main.findViewById(R.id.buttonEndChanges).performClick();
            // Offline, Done reports the edit as kept on the device, and the report stays modified.
            StandIn.awaitSuccess(main, R.string.Report_offline_modified);
            assertTrue(ReportHandler.instance().modified(7001));
        } finally {
            StandIn.network(true);
        }
        // The preview item returning is the sign that the screen sees the network again.
        StandIn.await(() -> shadowOf(main).getOptionsMenu().findItem(R.id.Show_preview).isVisible());
        edit();
        // Back online, saving again sends the kept edit.
        save();
        assertEquals("Monitor", savedRecommendation());
    }

    /** The match report's linked players are picked in the search dialog; a new one's card takes its own edits, then gets its own full report. */
    @Test
    public void aLinkedPlayerIsAddedAndGetsAFullPlayerReport() throws Exception {
        open(7008);
        edit();
        LinkedPlayerCard linked = card(LinkedPlayerCard.class);
        linked.findViewById(R.id.buttonEdit).performClick();
        // Back closes the search and leaves no dialog behind.
        PlayerSearchFragment closed = LaunchApp.shown(main, PlayerSearchFragment.class);
        closed.requireDialog().onBackPressed();
        // The search must leave the fragment manager entirely, so no dialog is left.
        StandIn.await(() -> !main.getSupportFragmentManager().getFragments().contains(closed));
        linked.findViewById(R.id.buttonEdit).performClick();
        PlayerSearchFragment search = LaunchApp.shown(main, PlayerSearchFragment.class);
        RecyclerView players = search.requireView().findViewById(R.id.resultList);
        List<String> offered = new ArrayList<>();
        // The row stays at -1 if Bruno Conti is not offered; then row() and the tap fail.
        int brunosRow = -1;
        for (int i = 0; i < players.getAdapter().getItemCount(); i++) {
            List<String> texts = LaunchApp.texts(LaunchApp.row(players, i));
            offered.addAll(texts);
            brunosRow = texts.contains("Bruno Conti") ? i : brunosRow;
        }
        // Everyone who played is offered: the whole-match players beside the substitution's two.
        assertTrue(offered.toString(), offered.containsAll(List.of("Antoine Conti", "Marco Rossi", "Carlos Rossi", "Hugo Conti")));
        LaunchApp.row(players, brunosRow).performClick();
        ((Toolbar) search.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.edit_done, 0);
        StandIn.await(() -> LaunchApp.texts(main).contains("Bruno Conti"));
        save();
        edit();
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.Add_full_player_report)));
        PlayerCard bruno = null;
        for (int i = 0; i < cards().getChildCount(); i++) {
            View card = cards().getChildAt(i);
            // The loop keeps the last PlayerCard that shows Bruno Conti, so later cards override
            // earlier ones.
            bruno = card instanceof PlayerCard && LaunchApp.texts(card).contains("Bruno Conti") ? (PlayerCard) card : bruno;
        }
        rateUp(bruno.findViewById(R.id.scarRateControl));
        ((RecommendationWidget) bruno.findViewById(R.id.recommendationSpinner)).setSelection(1);
        bruno.findViewById(R.id.comment).performClick();
        typeInEditor("Presses well");
        bruno.findViewById(R.id.pickPlayerRole).performClick();
        PickPlayerFullScreen picker = LaunchApp.shown(main, PickPlayerFullScreen.class);
        // The picker has its own pitch, with the same id as the card's.
        pickZone(picker.requireView().findViewById(R.id.pickPlayerRole), 50, 50);
        ((Toolbar) picker.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.edit_done, 0);
        // 1018 is Bruno Conti's player id. The edits must land in his own player module, not in
        // the report's other players.
        PlayerData edited = moduleOf("player", m -> m.getData().getPlayer().getPlayerId() == 1018).getData().getPlayer();
        assertEquals("Presses well", edited.getComment().getContent());
        assertEquals("Sign now", edited.getRecommendation());
        assertEquals(Long.valueOf(20), edited.getRating().getContent());
        assertFalse(edited.getPositions().isEmpty());
        LaunchApp.tap(main, main.getString(R.string.Add_full_player_report));
        StandIn.await(() -> LaunchApp.texts(main).contains("Player assessment"));
        // The new report is appended to the seed, so its index is the old length.
        int before = server.seed.getJSONArray("reports").length();
        LaunchApp.tap(main, "Player assessment");
        StandIn.await(() -> server.seed.optJSONArray("reports").length() == before + 1);
        JSONObject child = server.seed.getJSONArray("reports").getJSONObject(before);
        // The child report points back to 7008 and to the player 1018.
        assertEquals(7008, child.getLong("linkedReport"));
        assertEquals(1018, child.getLong("entity"));
        StandIn.await(() -> LaunchApp.texts(main).contains("Nationality:") && LaunchApp.texts(main).contains("Bruno Conti"));
        StandIn.pause(1100);
        main.onBackPressed();
        StandIn.pause(1100);
        // Two backs are needed: one leaves the child report and one leaves its first opening.
        main.onBackPressed();
        // The parent now offers two full reports: the older one and Bruno's new one.
        StandIn.await(() -> LaunchApp.texts(main).stream().filter(main.getString(R.string.View_full_player_report)::equals).count() == 2);
    }

    @Test
    public void prosStopAtSixOneLineItemsOfFortyAndTagsStayUnique() {
        open(7001);
        edit();
        ProsCard pros = card(ProsCard.class);
        for (int i = 1; i <= 6; i++) {
            pros.findViewById(R.id.buttonPlus).performClick();
            // The first item has a line break and runs past forty characters. "A first line" (12)
            // joined to the next line and cut at 40 keeps 28 more characters.
            typeInEditor(i == 1 ? "A first line\nand a second one that runs well past forty letters" : "Item " + i);
        }
        // The first item added lands at index 2, after the two stored pros.
        assertEquals("A first lineand a second one that runs w", module(9).getData().getProcons().getPros().get(2).getContent());
        assertEquals(View.GONE, pros.findViewById(R.id.buttonPlus).getVisibility());
        // The lookup inside itemList finds the first row's remove button.
        pros.findViewById(R.id.itemList).findViewById(R.id.remove_row).performClick();
        // Removing one leaves five, so the list held six, and the plus button comes back.
        assertEquals(5, module(9).getData().getProcons().getPros().size());
        assertEquals(View.VISIBLE, pros.findViewById(R.id.buttonPlus).getVisibility());

        TagCard tags = card(TagCard.class);
        for (String tag : List.of("Leader", "Leader")) {
            tags.findViewById(R.id.buttonPlus).performClick();
            typeInEditor(tag);
        }
        // The second "Leader" is dropped, so the tags stay unique.
        assertEquals(List.of("Leader"), module(11).getData().getCommentTags().getTags());
    }

    @Test
    public void theContractDateIsPickedFromTodayOn() {
        open(7001);
        edit();
        card(MarketPlayerCard.class).findViewById(R.id.contractText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The minimum date lies within the last minute, so past dates cannot be picked.
        assertTrue(picker.getDatePicker().getMinDate() > System.currentTimeMillis() - 60000);
        // DatePicker months start at 0, so 5 is the sixth month. The module stores year-month-day
        // text with the month padded to two digits.
        picker.updateDate(2031, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback before the module is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2031-06-30", module(10).getData().getMarket().getContractExpiration().getContent());
    }

    @Test
    public void backWithNothingChangedLeavesWithoutAsking() {
        open(7001);
        edit();
        main.onBackPressed();
        // With nothing modified, back shows no dialog and the screen closes.
        StandIn.await(() -> screen() == null);
    }
}
