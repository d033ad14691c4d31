/*
 * Checks sign-in through the login screen against a server that StandIn restarts before each test.
 * Correct credentials land on the Reports tab with rows loaded, and the app reports itself logged
 * in. A wrong password keeps the login fragment and shows its error text. A second launch after a
 * successful sign-in opens straight on Reports, which shows the session was kept.
 */
package com.elvinor.scar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinor.scar.fragments.LoginByEmailFragment;
import com.elvinor.scar.fragments.ReportsListFragment;
import com.elvinor.wybase.config.ElvinorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The restart also closes any app still open, so every test launches fresh.
        StandIn.server();
    }

    private static MainActivity signIn(String user, String password) {
        return (MainActivity) StandIn.signIn(user, password).get();
    }

    @Test
    public void signingInOpensTheReportsTabWithTheServersReports() {
        MainActivity main = signIn("scout@club.example", "scout-pass");
        // The fragment is registered under the localised Reports string as its tag, so the lookup
        // uses the same string.
        ReportsListFragment reports = (ReportsListFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.Reports));
        assertNotNull(reports);
        StandIn.await(() -> ((RecyclerView) main.findViewById(R.id.reportlist)).getAdapter().getItemCount() > 0);
        assertEquals(main.getString(R.string.Reports), main.getToolbar().getTitle().toString());
        assertTrue(ElvinorApplication.getInstance().isLoggedIn());
    }

    @Test
    public void aWrongPasswordShowsItsMessageOnTheLoginScreen() {
        MainActivity main = signIn("scout@club.example", "wrong");
        assertEquals(main.getString(R.string.Invalid_username_or_password), ((TextView) main.findViewById(R.id.errorText)).getText().toString());
        // The login fragment is found under the tag "login", which shows that the app did not move
        // on after the failure.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginByEmailFragment);
    }

    @Test
    public void aStoredSessionStartsOnTheReportsTab() {
        signIn("scout@club.example", "scout-pass");
        // This launch fills in no credentials, so reaching Reports here depends on the session
        // stored by the sign-in above.
        MainActivity main = (MainActivity) LaunchApp.run(LaunchApp.launch(), 2000).get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.Reports)));
    }
}
