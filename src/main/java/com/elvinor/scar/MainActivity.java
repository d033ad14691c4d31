/*
 * Hosts every screen in mainContent, switching between the login fragment and the root screens,
 * and gives fragments helpers for the toolbar, bottom bar, progress overlay and keyboard. onCreate
 * sets up image loading, the bars, analytics and the REST transport, then opens login or the main
 * screen depending on the stored session. setupForAccount reads user, group and session data from
 * the app config, so it can only run once signed in; goToMainScreen and logout bracket the
 * account's lifetime. Back presses go first to the fragment registered through
 * setSelectedFragment. Network changes feed the report engine's online flag, and analytics go
 * through MixManager with a mixpanel that is null when no token is configured.
 */
package com.elvinor.scar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elvinor.reports.AppData;
import com.elvinor.reports.Report;
import com.elvinor.reports.ReportHandler;
import com.elvinor.reports.RestIntfImpl;
import com.elvinor.reports.RestNative;
import com.elvinor.reports.TemplateMgr;
import com.elvinor.scar.controls.WyBottomBar;
import com.elvinor.scar.controls.WySearchView;
import com.elvinor.scar.fragments.LoginByEmailFragment;
import com.elvinor.scar.fragments.MoreFragment;
import com.elvinor.scar.fragments.PlayerListFragment;
import com.elvinor.scar.fragments.ProfileFragment;
import com.elvinor.scar.fragments.ReportsListFragment;
import com.elvinor.scar.models.BottomBarItem;
import com.elvinor.scar.network.ConnectionStateMonitor;
import com.elvinor.scar.utils.MixManager;
import com.elvinor.scar.utils.Scar;
import com.elvinor.scar.utils.UserSettings;
import com.elvinor.scar.utils.WyUtils;
import com.elvinor.wybase.config.AppConfig;
import com.elvinor.wybase.config.ElvinorApplication;
import com.elvinor.wyvideoplayer.interfaces.backhandler.BackHandlerInterface;
import com.elvinor.wyvideoplayer.interfaces.backhandler.BackHandlerListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.material.appbar.AppBarLayout;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;

/**
 * The app's one activity: the login screen when signed out, otherwise the root screens (Reports,
 * Players, More with Profile) under the bottom bar, and every screen opened from them.
 */
public class MainActivity extends AppCompatActivity implements BackHandlerListener {
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private WySearchView searchView;
    private WyBottomBar bottomBar;
    private View progress;
    /**
     * Set in onCreate even before sign-in, so a link still counts when it can only be opened
     * later.
     */
    private boolean hadHandledAnIntent;
    /**
     * Gets the first say on back presses, through onBackPressed.
     */
    private BackHandlerInterface selectedFragment;
    private MixpanelAPI mixpanel;
    /**
     * Created once with the activity and reused each time the More tab opens, so the menu entry
     * added in onCreate stays.
     */
    private final MoreFragment moreFragment = MoreFragment.newInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresco is set up once per process; a recreated activity skips this, and native code is
        // off so decoding uses the Java transcoder.
        if (!Fresco.hasBeenInitialized()) {
            ImagePipelineConfig.Builder pipeline = ImagePipelineConfig.newBuilder(this)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
            pipeline.experiment().setNativeCodeDisabled(true);
            Fresco.initialize(this, pipeline.build(), null, false);
        }
        super.onCreate(savedInstanceState);
        Scar.setInstance(this);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow goes through onBackPressed, so it gets the same fragment-first
        // handling as the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        appBarLayout = findViewById(R.id.appBarLayout);
        progress = findViewById(R.id.progressOverlay);
        searchView = new WySearchView();
        searchView.setupMe(this);
        bottomBar = new WyBottomBar(3, Arrays.asList(
                new BottomBarItem(R.drawable.tab_active, R.drawable.tab_inactive, R.string.Reports, R.id.tab_reports),
                new BottomBarItem(R.drawable.tab_active, R.drawable.tab_inactive, R.string.Players, R.id.tab_players),
                new BottomBarItem(R.drawable.tab_active, R.drawable.tab_inactive, R.string.tab_more, R.id.tab_more)));
        bottomBar.setupMe(this);
        moreFragment.addMenuVoice(R.string.Profile, R.drawable.ic_profile_group);
        String token = getString(R.string.mixpanel_token);
        // An empty token leaves mixpanel null, and that null is what MixManager receives in every
        // tracking call.
        mixpanel = token.isEmpty() ? null : MixpanelAPI.getInstance(this, token);
        // The transport is registered before login or the main screen is shown, so their requests
        // have somewhere to go.
        RestNative.instance().set(new RestIntfImpl(this));
        ConnectionStateMonitor.Companion.getInstance();

        String link = getIntent().getDataString();
        hadHandledAnIntent = isAppLink(link);
        if (ElvinorApplication.getInstance().isLoggedIn()) {
            goToMainScreen();
        } else {
            showLogin();
        }
        // Runs after the screen is chosen; while signed out the link is only recorded, not opened.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link arriving while the activity runs is handled the same way; getIntent still returns
        // the first intent.
        handleIntent(intent);
    }

    /** An app link to a player or a report opens it, once signed in. */
    private void handleIntent(Intent intent) {
        String link = intent.getDataString();
        if (isAppLink(link) && ElvinorApplication.getInstance().isLoggedIn()) {
            hadHandledAnIntent = true;
            WyUtils.INSTANCE.handlePlayerAppLink(link);
        }
    }

    private static boolean isAppLink(String link) {
        // A link qualifies when its text contains "playerId=" or "reportId="; one ending in
        // "?reportId=12" passes, one with neither does not.
        return link != null && (link.contains("playerId=") || link.contains("reportId="));
    }

    private void showLogin() {
        // Login is loaded without a back stack entry, so back from it goes to the default
        // handling, not to an earlier screen.
        bottomBar.hide();
        toolbar.setTitle("");
        loadFragment(LoginByEmailFragment.Companion.newInstance(), "login", false);
    }

    /** After sign-in, or with a stored session: the report engine for this user, then the Reports tab. */
    public void goToMainScreen() {
        // Account setup comes first so the report engine and templates are ready before the
        // Reports list is created; clearStack drops login-era entries.
        setupForAccount();
        clearStack();
        bottomBar.rebuildTabs(bottomBar.getItems());
        showBottomBar();
        showFragmentById(R.id.tab_reports);
    }

    /** What depends on the account's user, organisation and group: the report engine, templates, analytics. */
    public void setupForAccount() {
        AppConfig config = ElvinorApplication.getInstance().getConfig();
        // Long.parseLong throws NumberFormatException if any of the three ids in the config is not
        // a number.
        ReportHandler.instance().init(new AppData(WyUtils.INSTANCE.getStoragePath(this), config.getAccount().getFullname(),
                Long.parseLong(config.getSession().getUserId()), Long.parseLong(config.getAccount().getGroupId()),
                Long.parseLong(config.getAccount().getSubGroupId())));
        // Follows the report engine's init because TemplateMgrImpl finds its cache file through
        // ReportHandlerImpl's path.
        TemplateMgr.instance().init(config.getSession().getOauthToken());
        UserSettings.INSTANCE.setup();
        MixManager.INSTANCE.setMixProperties(mixpanel);
        // Gives the engine the connectivity at setup; later changes arrive through
        // networkAvailable and networkUnavailable.
        ReportHandler.instance().online(ConnectionStateMonitor.Instance.isNetworkConnected());
    }

    public void logout() {
        // Engine data and the template cache are cleared before login shows, so the next account
        // starts empty.
        ReportHandler.instance().clear();
        TemplateMgr.instance().clear();
        clearStack();
        showLogin();
    }

    public void exit() {
        // Closes this activity and every activity below it in the task.
        finishAffinity();
    }

    // ---- screens

    /** Opens a root screen by its id in menu_main. */
    public void showFragmentById(int id) {
        // Every root screen starts on an empty back stack and is loaded without an entry, so
        // switching tabs replaces rather than stacks.
        clearStack();
        if (id == R.id.tab_reports) {
            loadFragment(ReportsListFragment.newInstance(getString(R.string.Reports)), getString(R.string.Reports), false);
        } else if (id == R.id.tab_players) {
            loadFragment(PlayerListFragment.Companion.newInstance(getString(R.string.Players)), getString(R.string.Players), false);
        } else if (id == R.id.tab_profile) {
            loadFragment(ProfileFragment.Companion.newInstance(getString(R.string.Profile)), getString(R.string.Profile), false);
        } else if (id == R.id.tab_more) {
            loadFragment(moreFragment, getString(R.string.tab_more), false);
        }
    }

    /** The id in menu_main of the root screen with that title, 0 for none. */
    public int getFragmentIdFromMenu(String title) {
        // Inflates menu_main into a throwaway MenuBuilder just to read titles; each call inflates
        // it anew.
        Menu menu = new MenuBuilder(this);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // contentEquals compares the text exactly, case included; a title matching no item
            // falls through to 0.
            if (title.contentEquals(item.getTitle())) {
                return item.getItemId();
            }
        }
        return 0;
    }

    public void loadFragment(Fragment fragment, String tag, boolean addToBackStack) {
        loadFragment(R.id.mainContent, fragment, tag, addToBackStack);
    }

    public void loadFragment(@IdRes int container, Fragment fragment, String tag, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(container, fragment, tag);
        if (addToBackStack) {
            // The entry is named by the tag, so it can be popped by that name.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /** Puts a screen over the current one, which stays underneath. */
    public void addFragment(Fragment fragment) {
        // The entry has no name; clearStack still pops it along with the rest.
        getSupportFragmentManager().beginTransaction().add(R.id.mainContent, fragment).addToBackStack(null).commit();
    }

    public DialogFragment showDialogFragment(DialogFragment dialog) {
        // The tag is the simple class name, so a shown dialog can be found by its class.
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        return dialog;
    }

    public void clearStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop is queued, so it
        // runs before a transaction committed after it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void setSelectedFragment(BackHandlerInterface backHandledFragment) {
        selectedFragment = backHandledFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the press only while visible, and returning true consumes it;
        // otherwise the default handling pops the stack or finishes.
        if (selectedFragment != null && selectedFragment.isVisible() && selectedFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    // ---- bars

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public WySearchView getSearchView() {
        return searchView;
    }

    public boolean getHadHandledAnIntent() {
        return hadHandledAnIntent;
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarTitle(@StringRes int title) {
        toolbar.setTitle(title);
    }

    /** The title fades in, as the collapsing header hides or shows it. */
    public void setActionbarTitleWithAnimation(String title) {
        toolbar.setTitle(title);
        // Alpha drops to 0 and then rises to 1 over 200 ms.
        toolbar.setAlpha(0f);
        toolbar.animate().alpha(1f).setDuration(200).start();
    }

    public void showBottomBar() {
        bottomBar.show();
    }

    public void hideBottomBar() {
        bottomBar.hide();
    }

    public void showActionBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hideActionBar() {
        toolbar.setVisibility(View.GONE);
    }

    /** Back from a full-screen video: the bars and the status bar come back. */
    public void showAllBars() {
        // Clearing FLAG_FULLSCREEN brings the status bar back, as adding it in hideAllBars hid it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appBarLayout.setVisibility(View.VISIBLE);
        showBottomBar();
    }

    public void hideAllBars() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appBarLayout.setVisibility(View.GONE);
        hideBottomBar();
    }

    public void showToolbarBackButton() {
        // setSupportActionBar in onCreate makes the toolbar the support action bar, so this is not
        // null afterwards.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void hideToolbarBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void showAppProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideAppProgress() {
        progress.setVisibility(View.GONE);
    }

    public void hideKeyboard() {
        // Falls back to the toolbar's window token when no view has focus, so the call still names
        // this window.
        View focus = getCurrentFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : toolbar.getWindowToken(), 0);
    }

    // ---- connectivity and analytics

    public void networkAvailable() {
        ReportHandler.instance().online(true);
    }

    public void networkUnavailable() {
        ReportHandler.instance().online(false);
    }

    public void mixTrack(MixManager.TrackEvent event, String source, Report report) {
        MixManager.INSTANCE.trackEvent(mixpanel, event, source, report);
    }

    public void mixTrack(MixManager.TrackEvent event, String source, Report report, boolean filtered) {
        // The overloads chain down: the filter flag and export type are set on MixManager before
        // the three-argument call tracks the event.
        MixManager.INSTANCE.setIsFiltered(filtered);
        mixTrack(event, source, report);
    }

    public void mixTrack(MixManager.TrackEvent event, String source, Report report, boolean filtered, String exportType) {
        MixManager.INSTANCE.setExportType(exportType);
        mixTrack(event, source, report, filtered);
    }

    public void mixVideoTrack(String source, String title, int clips, Report report) {
        MixManager.INSTANCE.trackVideoEvent(mixpanel, source, title, clips, report);
    }
}
