/*
 * Robolectric tests of sign-in and the profile screen against the StandIn server: a refused token
 * at start, the login form and its error and old-version paths, the profile's fields, changing
 * organisation, logout, and a profile whose group cannot load. The app is launched through
 * LaunchApp or StandIn.signIn, driven by view ids or visible text, and StandIn.await waits for
 * each asynchronous result.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import com.elvinor.scar.fragments.LoginByEmailFragment;
import com.elvinor.standin.StandInServer;
import com.elvinor.wybase.config.ElvinorApplication;
import com.elvinor.wybase.model.Account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    /**
     * The login screen counts as shown only when the fragment tagged login is a
     * LoginByEmailFragment; a null or any other fragment does not.
     */
    private static boolean onLogin(Activity main) {
        return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("login") instanceof LoginByEmailFragment;
    }

    @Test
    public void aTokenTheServerRefusesAtStartEndsOnTheLoginScreen() {
        StandIn.signIn("scout@club.example", "scout-pass");
        // The saved token is revoked before launch, so the start-up check must refuse it.
        server.revokeAll();
        // Runs the app for 2.5 seconds, starting each activity it asks for, and takes the one on
        // top.
        Activity main = LaunchApp.run(LaunchApp.launch(), 2500).get();
        assertTrue(main instanceof MainActivity);
        assertTrue(onLogin(main));
        assertFalse(ElvinorApplication.getInstance().isLoggedIn());
    }

    @Test
    public void theLoginButtonWaitsForBothFieldsAndEachRefusalShowsItsMessage() throws Exception {
        Activity main = LaunchApp.run(LaunchApp.launch(), 1500).get();
        ((EditText) main.findViewById(R.id.emailText)).setText("fan@club.example");
        // With only the email filled, the button stays disabled.
        assertFalse(main.findViewById(R.id.registerByEmailBtn).isEnabled());
        ((EditText) main.findViewById(R.id.passwordText)).setText("fan-pass");
        assertTrue(main.findViewById(R.id.registerByEmailBtn).isEnabled());
        main.findViewById(R.id.registerByEmailBtn).performClick();
        StandIn.await(() -> ((TextView) main.findViewById(R.id.errorText)).length() > 0);
        assertEquals(main.getString(R.string.ScoutingArea_Unavailable), ((TextView) main.findViewById(R.id.errorText)).getText().toString());

        // Raising the seed's minimum build for the app to 2000, above this build's 1256, makes
        // sign-in show the old-version alert; finally puts 1256 back even if the wait fails.
        server.seed.getJSONObject("minVersion").put("com.elvinor.scar", 2000);
        try {
            ((EditText) main.findViewById(R.id.emailText)).setText("scout@club.example");
            ((EditText) main.findViewById(R.id.passwordText)).setText("scout-pass");
            main.findViewById(R.id.registerByEmailBtn).performClick();
            StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.seed.getJSONObject("minVersion").put("com.elvinor.scar", 1256);
        }
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.AlertOldVersion), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets the click's started intent be recorded; its data must name
        // the app's package.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().contains("id=com.elvinor.scar"));

        // Forgot-password starts a VIEW intent whose link ends in the password-reset path.
        main.findViewById(R.id.forgotPasswordText).performClick();
        Intent reset = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertTrue(reset.getData().toString().endsWith("/password/reset"));
    }

    @Test
    public void theProfileShowsTheAccountAndChangesItsOrganisation() throws Exception {
        Activity main = StandIn.signIn("scout@club.example", "scout-pass").get();
        // An organisation's thumb may come as a data URI of a PNG.
        JSONObject account = ElvinorApplication.getInstance().getConfig().getAccount().toJson();
        // The second group's thumb is replaced and the account saved back, so the profile has to
        // render an organisation image given as a data URI.
        account.getJSONArray("groups").getJSONObject(1).put("thumb",
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        ElvinorApplication.getInstance().getConfig().setAccount(new Account(account));
        // Opens the More tab, then Profile, waiting for each screen's text before the next tap.
        LaunchApp.tap(main, main.getString(R.string.tab_more));
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.Profile)));
        LaunchApp.tap(main, main.getString(R.string.Profile));
        StandIn.await(() -> LaunchApp.texts(main).contains("Sam Scout"));
        List<String> texts = LaunchApp.texts(main);
        assertTrue(texts.contains("scout@club.example"));
        assertTrue(texts.contains("Alba Rossa FC"));
        assertTrue(texts.contains("First team"));
        assertTrue(texts.contains(main.getString(R.string.changeGroup_label)));
        assertTrue(texts.contains(main.getString(R.string.changeSubGroup_label)));
        assertTrue(texts.contains("Scouting Area v.2.5.2 (build 1256 dev)"));

        // Picking another organisation loads its subgroups and stores group id 2 in the account.
        LaunchApp.tap(main, main.getString(R.string.changeGroup_label));
        StandIn.await(() -> LaunchApp.texts(main).contains("Scouting Network"));
        LaunchApp.tap(main, "Scouting Network");
        StandIn.await(() -> LaunchApp.texts(main).contains("Italy desk"));
        assertEquals("2", ElvinorApplication.getInstance().getConfig().getAccount().getGroupId());

        LaunchApp.tap(main, main.getString(R.string.button_logout));
        // After logout, a fresh launch must land on login too, and the first activity's email
        // field keeps the address.
        StandIn.await(() -> onLogin(main));
        assertFalse(ElvinorApplication.getInstance().isLoggedIn());
        assertTrue(onLogin(LaunchApp.run(LaunchApp.launch(), 1500).get()));
        assertEquals("scout@club.example", ((EditText) main.findViewById(R.id.emailText)).getText().toString());
    }

    @Test
    public void aProfileThatFailsToLoadKeepsLogOutAndCopyright() throws Exception {
        Activity main = StandIn.signIn("scout@club.example", "scout-pass").get();
        Account account = ElvinorApplication.getInstance().getConfig().getAccount();
        // A copy of the account with an empty groupId gives a profile whose organisation cannot
        // load.
        ElvinorApplication.getInstance().getConfig().setAccount(new Account(new JSONObject(account.toJson().toString()).put("groupId", "")));
        ((MainActivity) main).showFragmentById(R.id.tab_profile);
        StandIn.await(() -> LaunchApp.texts(main).contains(main.getString(R.string.button_logout)));
        // Without a group, the group label is missing while logout and the version line still
        // show.
        assertFalse(LaunchApp.texts(main).contains(main.getString(R.string.GroupLabel)));
        assertTrue(LaunchApp.texts(main).contains("Scouting Area v.2.5.2 (build 1256 dev)"));
    }
}
