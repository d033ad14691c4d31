/*
 * Robolectric tests of the report engine against the StandIn server, covering creation from
 * templates, loading, local edits and sync, calculated ratings, offline reports, removal, PDF
 * export and clip playlists. setUp signs in, installs the REST implementation, initialises the
 * engine on an app data folder and waits for the player templates. Engine calls that go over the
 * network run through worker, so the test thread keeps the main looper turning meanwhile.
 */
package com.elvinor.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvinor.scar.StandIn;
import com.elvinor.standin.StandInServer;
import com.elvinor.wybase.api.Wy;
import com.elvinor.wybase.config.ElvinorApplication;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReportHandlerTest {
    private StandInServer server;
    private ReportHandler engine;
    private AppData app;

    /** Runs an engine call on a worker, as the app does, while the main looper serves its requests. */
    private static <T> T worker(Callable<T> call) {
        // A list rather than a local variable, because the lambda may only capture effectively
        // final locals; it receives exactly one entry.
        List<Object> result = new ArrayList<>();
        new Thread(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                // The thrown exception is stored in place of a value, so a failing call still ends
                // the wait below.
                result.add(e);
            }
        }).start();
        StandIn.await(() -> !result.isEmpty());
        @SuppressWarnings("unchecked")
        T value = (T) result.get(0);
        return value;
    }

    @Before
    public void setUp() {
        server = StandIn.server();
        List<Object> done = new ArrayList<>();
        // Each of the two callbacks adds an entry, so the wait ends on whichever fires first.
        Wy.instance().loginByUser("scout@club.example", "scout-pass", (ok, e) -> done.add(ok), r -> done.add(r), true);
        StandIn.await(() -> !done.isEmpty());
        RestNative.instance().set(new RestIntfImpl(RuntimeEnvironment.getApplication()));
        // The engine keeps its local reports under this folder, which is why running init again in
        // the offline test finds the offline report.
        app = new AppData(new File(RuntimeEnvironment.getApplication().getFilesDir(), "engine").getPath(), "Sam Scout", 11, 1, 11);
        engine = ReportHandler.instance();
        engine.init(app);
        TemplateMgr.instance().init(ElvinorApplication.getInstance().getConfig().getSession().getOauthToken());
        // Player reports are created from these templates, so at least one must have arrived
        // before any test runs.
        StandIn.await(() -> TemplateMgr.instance().get(Report.PLAYER).size() > 0);
    }

    private Report newPlayerReport() {
        ArrayList<Long> matches = new ArrayList<>(List.of(5001L));
        return worker(() -> engine.create(Report.PLAYER, 301, 1001, matches));
    }

    /**
     * Returns the id of the index-th module of that type in document order: each top-level module,
     * then its children column by column. seen grows only on a type match, so index 1 of PARAGRAPH
     * is the second paragraph however deeply it sits. Throws when fewer such modules exist.
     */
    private static long moduleId(Report report, String type, int index) {
        int seen = 0;
        for (Module module : report.getStructure().getModules()) {
            if (module.getType().equals(type) && seen++ == index) {
                return module.getId();
            }
            for (ArrayList<ChildModule> column : module.getChildren()) {
                for (ChildModule child : column) {
                    if (child.getType().equals(type) && seen++ == index) {
                        return child.getId();
                    }
                }
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void aReportMadeFromATemplateLoadsBackWithItsEntities() {
        Report created = newPlayerReport();
        assertNotNull(created);
        assertEquals("Marco Rossi", created.getName());
        assertEquals(TemplateMgr.instance().get(Report.PLAYER).get(0).getStructure().getModules().size(), created.getStructure().getModules().size());
        // A fresh load must carry the same module keys, plus entities for the player and match ids
        // given to create.
        Report loaded = worker(() -> engine.load(created.getId()));
        assertEquals(created.getData().getModules().keySet(), loaded.getData().getModules().keySet());
        assertNotNull(loaded.getData().getEntities().getPlayers().get(1001L));
        assertNotNull(loaded.getData().getEntities().getMatches().get(5001L));
        // An unknown id loads as null rather than throwing.
        assertNull(worker(() -> engine.load(999999)));
    }

    @Test
    public void anEditStaysLocalUntilSyncSendsItAndInvalidateDropsWhatWasNotSent() {
        Report report = newPlayerReport();
        long tags = moduleId(report, ReportModule.COMMENT_TAGS, 0);
        engine.updateModule(report.getId(), ModuleFactory.commentTags(tags, "Reads the game", new ArrayList<>(List.of("leader"))));
        assertTrue(engine.modified(report.getId()));
        assertTrue(worker(() -> engine.sync(report.getId())));
        assertFalse(engine.modified(report.getId()));
        assertTrue(server.documents.get(report.getId()).toString().contains("Reads the game"));

        engine.updateModule(report.getId(), ModuleFactory.commentTags(tags, "Not sent", new ArrayList<>()));
        // This second edit is never synced; invalidate drops it, so the reload shows the first
        // comment and its tag.
        assertTrue(engine.invalidate(report.getId()));
        Report reloaded = worker(() -> engine.load(report.getId()));
        assertEquals("Reads the game", reloaded.getData().getModules().get(tags).getData().getCommentTags().getComment().getContent());
        assertEquals(List.of("leader"), reloaded.getData().getModules().get(tags).getData().getCommentTags().getTags());
    }

    @Test
    public void aCalculatedRatingFollowsTheVisibleRatingsBeneathIt() {
        Report report = newPlayerReport();
        long chapter = moduleId(report, ReportModule.CHAPTER, 0);
        long passing = moduleId(report, ReportModule.PARAGRAPH, 0);
        long dribbling = moduleId(report, ReportModule.PARAGRAPH, 1);
        long opinions = moduleId(report, ReportModule.OPINIONS, 0);
        engine.updateModule(report.getId(), ModuleFactory.paragraph(passing, "", 60L));
        Report rated = engine.updateModule(report.getId(), ModuleFactory.paragraph(dribbling, "", 80L));
        // With visible paragraph ratings of 60 and 80, the chapter's calculated rating is their
        // mean: (60 + 80) / 2 = 70.
        assertEquals(Long.valueOf(70), rated.getData().getModules().get(chapter).getData().getChapter().getRating().getContent());
        // Hiding the second paragraph leaves only 60 to average.
        rated = engine.showModule(report.getId(), dribbling, false);
        assertEquals(Long.valueOf(60), rated.getData().getModules().get(chapter).getData().getChapter().getRating().getContent());
        rated = engine.setRatingCalculated(report.getId(), opinions, true);
        assertEquals(Long.valueOf(60), rated.getData().getModules().get(opinions).getData().getOpinion().getRating().getContent());
    }

    @Test
    public void anOfflineReportSurvivesARestartAndIsThenLinkedToAPlayer() {
        // An offline report gets a negative id, and its text argument comes back as the local
        // entry's placeholder.
        Report offline = engine.createOffline(Report.PLAYER, 301, "Young striker", new ArrayList<>());
        assertTrue(offline.getId() < 0);
        assertTrue(offline.getOffline());
        // Running init again on the same app data acts as a restart, and the offline report must
        // be read back.
        engine.init(app);
        List<ReportEntry> local = engine.localReports(true);
        assertEquals(1, local.size());
        assertEquals("Young striker", local.get(0).getPlaceholder());

        // Linking to player 1004 yields a positive server id, keeps the structure and empties the
        // local list.
        Report linked = worker(() -> engine.linkReport(offline.getId(), 1004, new ArrayList<>()));
        assertFalse(linked.getOffline());
        assertTrue(linked.getId() > 0);
        assertEquals(offline.getStructure().getModules().size(), linked.getStructure().getModules().size());
        assertTrue(engine.localReports(true).isEmpty());
    }

    @Test
    public void removeDeletesTheReportOnTheServer() {
        Report report = newPlayerReport();
        assertTrue(worker(() -> engine.remove(report.getId())));
        assertNull(worker(() -> engine.load(report.getId())));
    }

    @Test
    public void theReportPdfHoldsItsTitle() throws Exception {
        Report report = newPlayerReport();
        byte[] pdf = worker(() -> engine.reportPdf(report.getId()));
        // PDFBox extracts the text from the returned bytes, and the report's name must appear in
        // it.
        assertTrue(new PDFTextStripper().getText(Loader.loadPDF(pdf)).contains("Marco Rossi"));
    }

    @Test
    public void theAttachedClipsMakeThePlaylist() throws Exception {
        worker(() -> engine.load(7001));
        JSONArray playlist = new JSONArray(engine.rootPlaylist(7001));
        assertEquals(2, playlist.length());
        assertEquals("First touch", playlist.getJSONObject(0).getString("name"));
        assertEquals("Alba Rossa", playlist.getJSONObject(0).getJSONObject("match").getJSONObject("team_a").getString("name"));
        // A module's playlist can come back as an empty string, not as an empty JSON array.
        assertEquals("", engine.modulePlaylist(7001, 1));
        assertTrue(engine.hasAttachments(7001));
    }

    @Test
    public void aSyncTheServerRefusesKeepsTheEdit() {
        Report again = newPlayerReport();
        // A plain comment sent for a comment-tags module is refused, and updateModule returns
        // null.
        assertNull(engine.updateModule(again.getId(), ModuleFactory.comment(moduleId(again, ReportModule.COMMENT_TAGS, 0), "wrong kind")));
        long tags = moduleId(again, ReportModule.COMMENT_TAGS, 0);
        engine.updateModule(again.getId(), ModuleFactory.commentTags(tags, "kept", new ArrayList<>()));
        // Drops the last report from the server's seed, which the test expects to make the sync
        // fail while the edit stays marked.
        server.seed.optJSONArray("reports").remove(server.seed.optJSONArray("reports").length() - 1);
        assertFalse(worker(() -> engine.sync(again.getId())));
        assertTrue(engine.modified(again.getId()));
    }
}
