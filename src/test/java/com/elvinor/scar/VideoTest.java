/*
 * Exercises the video playlist reached from a report's attachment card. It covers opening and
 * leaving the playlist, the error for an empty one, clips playing in turn with the current row
 * highlighted, full screen, the server's daily clip limit, drawing on a frame and saving it, and
 * drawing overlays over a clip. openPlaylist calls openReport, captures the toolbar's views, taps
 * the card and waits until the video view has been given an address. The video view comes from the
 * ElviNorVideoPlayer singleton, and its Robolectric shadow exposes both the address and the
 * completion listener that finishClip fires.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.reports.Report;
import com.elvinor.scar.fragments.ReportLoaderFragment;
import com.elvinor.scar.utils.ManagePlaylistUtils;
import com.elvinor.scar.utils.Scar;
import com.elvinor.scar.videoplayer.fragments.ScarVideoPlaylistFragment;
import com.elvinor.wyvideoplayer.ElviNorVideoPlayer;
import com.elvinor.wyvideoplayer.drawing.DrawingFragment;
import com.elvinor.wyvideoplayer.drawing.DrawingImageView;
import com.elvinor.wyvideoplayer.widget.ElvinorVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The addresses the two clips are expected to play from, built from
     * Constants.PLAYLIST_TITLE_URL with match 5001; playing() is compared against them.
     */
    private static final String FIRST = String.format(Constants.PLAYLIST_TITLE_URL, "5001", 600, 630);
    private static final String SECOND = String.format(Constants.PLAYLIST_TITLE_URL, "5001", 1800, 1815);
    private MainActivity main;
    /** The views of the report screen's toolbar, in their order, when it opened the playlist. */
    private List<View> reportBar;

    @Before
    public void setUp() {
        StandIn.server();
        // Marks the EDIT and OPTIONS tips as seen before sign-in, so neither covers the report
        // screen.
        main = StandIn.scout("EDIT", "OPTIONS");
    }

    /** Opens report 7001, whose two attached clips are on match 5001, and taps its attachment card. */
    private ScarVideoPlaylistFragment openPlaylist() {
        Report report = openReport();
        // The card's title must be on screen before the toolbar is captured and the card tapped.
        StandIn.await(() -> LaunchApp.texts(main).contains("Attached videos"));
        // Captured before the tap, so the test can check later that the playlist replaced these
        // views and that back restored the same ones in the same order.
        reportBar = children(main.getToolbar());
        LaunchApp.tap(main, "Attached videos");
        // A non-null playing() means the video view exists and has been handed the first clip's
        // address.
        StandIn.await(() -> playlist() != null && playlist().getView() != null && playing() != null);
        assertNotNull(report);
        return playlist();
    }

    private Report openReport() {
        main.loadFragment(ReportLoaderFragment.Companion.newInstance(7001, null, -1), ReportLoaderFragment.Companion.getTAG(), true);
        // Waits for the fragment, its loaded Report and the card container, then lets the app run
        // another 1.1 seconds before the test acts on the screen.
        StandIn.await(() -> screen() != null && screen().getReport() != null && main.findViewById(R.id.simpleCardContainer) != null);
        StandIn.pause(1100);
        return screen().getReport();
    }

    private static List<View> children(ViewGroup group) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }

    private ReportLoaderFragment screen() {
        // The fragment is added under its companion TAG, so the lookup must use the same value.
        return (ReportLoaderFragment) main.getSupportFragmentManager().findFragmentByTag(ReportLoaderFragment.Companion.getTAG());
    }

    private ScarVideoPlaylistFragment playlist() {
        // Searched by type among the current fragments, since no tag is used for it here; the null
        // result when it is closed is what the back test waits for.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScarVideoPlaylistFragment) {
                return (ScarVideoPlaylistFragment) f;
            }
        }
        return null;
    }

    private static ElvinorVideoView view() {
        return ElviNorVideoPlayer.getInstance().getVideoView();
    }

    /** The address the video view was given, once it plays. */
    private static String playing() {
        // Null until the player has a video view; after that it is the URI string the shadow
        // recorded.
        return view() == null ? null : shadowOf(view()).getVideoURIString();
    }

    private void finishClip() {
        // Fires the listener the player installed, as if playback had ended; null is passed for
        // the MediaPlayer argument.
        shadowOf(view()).getOnCompletionListener().onCompletion(null);
    }

    private RecyclerView rows() {
        return playlist().requireView().findViewById(R.id.listOfVideos);
    }

    /** The row of that clip, scrolled into sight. */
    private View row(int position) {
        // Scrolls the row into sight first, so its view exists before texts or backgrounds are
        // read.
        return LaunchApp.row(rows(), position);
    }

    @Test
    public void theAttachmentCardOpensThePlaylistOfItsClips() {
        openPlaylist();
        assertTrue(LaunchApp.texts(playlist().requireView()).containsAll(List.of("2 videos", "00:45")));
        assertTrue(LaunchApp.texts(row(0)).contains("Marco Rossi - First touch"));
        assertTrue(LaunchApp.texts(row(1)).contains("Marco Rossi - Through ball"));
        // The report's toolbar gives way to the playlist's, and comes back as it was.
        assertTrue(children(main.getToolbar()).stream().noneMatch(reportBar::contains));
        main.onBackPressed();
        StandIn.await(() -> playlist() == null);
        assertEquals(reportBar, children(main.getToolbar()));
    }

    @Test
    public void anEmptyPlaylistShowsTheErrorDialog() {
        Report report = openReport();
        // Called directly, without a card tap, with 2 and a module title; the test expects no
        // clips for these arguments, so an error dialog shows and no playlist fragment is added.
        ManagePlaylistUtils.INSTANCE.handleForAttachedVideoModule(report, 2, "Technique");
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(LaunchApp.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.AlertGenericError)));
        assertEquals(null, playlist());
    }

    @Test
    public void clipsPlayOneAfterAnotherWithTheirRowHighlightedAndFullScreenHidesTheBars() {
        openPlaylist();
        assertEquals(FIRST, playing());
        finishClip();
        StandIn.await(() -> SECOND.equals(playing()));
        // The highlight on the now-playing row is waited for; the previous row's return to
        // transparent is then checked at once.
        StandIn.await(() -> ((ColorDrawable) row(1).getBackground()).getColor() != Color.TRANSPARENT);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row(0).getBackground()).getColor());
        // The full-screen control toggles: the first press makes the player full screen and hides
        // the toolbar, and the second shows the toolbar again.
        view().getElvinorControls().fullScreen.performClick();
        assertTrue(ElviNorVideoPlayer.getInstance().amIReallyFullScreenNow());
        assertFalse(main.getToolbar().isShown());
        view().getElvinorControls().fullScreen.performClick();
        assertTrue(main.getToolbar().isShown());
    }

    @Test
    public void theServerStopsTheClipsPastTheUsersLimit() {
        openPlaylist();
        finishClip();
        StandIn.await(() -> SECOND.equals(playing()));
        // By this point three clips have started, FIRST, SECOND and FIRST again, so asking for
        // SECOND once more is the fourth and is refused with the toast while FIRST keeps playing.
        row(0).performClick();
        StandIn.await(() -> FIRST.equals(playing()));
        row(1).performClick();
        StandIn.await(() -> "You have watched the 3 clips your licence allows today".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(FIRST, playing());
    }

    @Test
    public void theDrawControlOpensTheFrameToDrawOnAndSaveToTheGallery() {
        // Registers a 160×90 frame for FIRST at time 0, so the metadata retriever has a frame to
        // hand over when draw is pressed.
        ShadowMediaMetadataRetriever.addFrame(FIRST, 0, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        openPlaylist();
        view().getElvinorControls().draw.performClick();
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag("drawing") != null);
        DrawingFragment drawing = (DrawingFragment) main.getSupportFragmentManager().findFragmentByTag("drawing");
        StandIn.await(() -> drawing.getView() != null);
        // The player's controls stay hidden while the drawing is open and come back after close.
        assertEquals(View.GONE, view().getElvinorControls().getVisibility());
        DrawingImageView image = drawing.requireView().findViewById(R.id.capturedImage);
        // A down, move and up from (10,10) to (60,40) draws a single stroke on the captured image.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        View tools = drawing.requireView();
        tools.findViewById(R.id.colorMenu).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        colours.findViewById(R.id.choose_red).performClick();
        // Each swatch keeps its own colour; the tool's button takes the one picked.
        assertEquals(main.getColor(R.color.drawColorBlack), colour(colours.findViewById(R.id.choose_black)));
        assertEquals(main.getColor(R.color.drawColorWhite), colour(colours.findViewById(R.id.choose_white)));
        assertEquals(main.getColor(R.color.drawColorRed), colour(tools.findViewById(R.id.colorMenu)));
        tools.findViewById(R.id.thickness).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_big).performClick();
        tools.findViewById(R.id.tool).performClick();
        Dialog penOrEraser = ShadowDialog.getLatestDialog();
        penOrEraser.findViewById(R.id.eraser).performClick();
        // Pen and eraser are exclusive, so choosing eraser leaves pen unselected.
        assertTrue(penOrEraser.findViewById(R.id.eraser).isSelected() && !penOrEraser.findViewById(R.id.pen_draw).isSelected());
        View toolbar = tools.findViewById(R.id.toolbar);
        // Each tap on hideKeyBoardLayout toggles the drawing toolbar: the first hides it and the
        // second shows it.
        tools.findViewById(R.id.hideKeyBoardLayout).performClick();
        StandIn.await(() -> toolbar.getVisibility() != View.VISIBLE);
        tools.findViewById(R.id.hideKeyBoardLayout).performClick();
        StandIn.await(() -> toolbar.getVisibility() == View.VISIBLE);
        drawing.requireView().findViewById(R.id.save).performClick();
        // Robolectric's content resolver records each insert, so saving must appear as an insert
        // into the external images collection.
        assertTrue(shadowOf(main.getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)));
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.ImageSaved)));
        drawing.requireView().findViewById(R.id.close).performClick();
        StandIn.await(() -> view().getElvinorControls().getVisibility() == View.VISIBLE);
        // The activity may be recreated, its state saved first, while the drawing is open.
        view().getElvinorControls().draw.performClick();
        StandIn.await(() -> main.getSupportFragmentManager().findFragmentByTag("drawing") != null);
        // Recreating the activity while the drawing is open makes its state be saved with the
        // drawing in place; the wait then reads texts through Scar.getInstance() rather than
        // through main.
        main.recreate();
        StandIn.await(() -> LaunchApp.texts(Scar.getInstance()).contains("by Sam Scout"));
    }

    private static int colour(View button) {
        // The swatches and the tool button carry a GradientDrawable, and the colour they show is
        // that drawable's default colour.
        return ((GradientDrawable) ((ImageButton) button).getDrawable()).getColor().getDefaultColor();
    }

    /** Report 7001's first clip carries a drawing over its first seconds, which lets the clip play on; the second clip has none. */
    @Test
    public void aClipsDrawingShowsOverItAsItPlays() {
        openPlaylist();
        // The overlay stage is the parent of anchorImage, and drawingShown searches its children.
        ViewGroup stage = (ViewGroup) playlist().requireView().findViewById(R.id.anchorImage).getParent();
        StandIn.await(() -> drawingShown(stage));
        // While the first clip's drawing shows, the video must not be paused.
        assertNotEquals(ShadowVideoView.PAUSE, shadowOf(view()).getCurrentVideoState());
        finishClip();
        // Once the first clip completes, the second plays and no visible overlay remains, since
        // the second clip has no drawing.
        StandIn.await(() -> SECOND.equals(playing()) && !drawingShown(stage));
    }

    /** Whether a drawing's view shows in a scroll view that the overlay manager put on the stage. */
    private static boolean drawingShown(ViewGroup stage) {
        for (int i = 0; i < stage.getChildCount(); i++) {
            View child = stage.getChildAt(i);
            if (child instanceof android.widget.ScrollView) {
                // The overlay sits two levels inside the ScrollView, as the first child of its
                // first child, and only a visible WebView there counts.
                View overlay = ((ViewGroup) ((ViewGroup) child).getChildAt(0)).getChildAt(0);
                if (overlay instanceof WebView && overlay.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }
}
