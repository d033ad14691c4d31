/*
 * Tests Wy's login, session and request handling against the StandIn server, reading the results
 * through ElvinorApplication's config. The login helper turns the two callbacks of loginByUser
 * into one answer: "ok", the exception, or the Restrictor handed over. Other tests make the server
 * forget or revoke tokens, or change a group, and then check what Wy reports back and what stays
 * stored.
 */
package com.elvinor.wybase.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.elvinor.scar.StandIn;
import com.elvinor.standin.StandInServer;
import com.elvinor.wybase.config.ElvinorApplication;
import com.elvinor.wybase.model.Restrictor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WyTest {
    private StandInServer server;
    /**
     * Holds what the login callbacks gave; cleared before each login so index 0 is that login's
     * first answer.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        server = StandIn.server();
    }

    private Object login(String user, String password) {
        answers.clear();
        // The first callback adds "ok" on success or the exception on failure; the second adds the
        // Restrictor it is given.
        Wy.instance().loginByUser(user, password, (ok, e) -> answers.add(ok ? "ok" : e),
                restrictor -> answers.add(restrictor), true);
        StandIn.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private boolean loggedIn() {
        return ElvinorApplication.getInstance().isLoggedIn();
    }

    @Test
    public void eachLoginRefusalReachesTheCodeTheLoginScreenReads() throws Exception {
        assertEquals(54321, ((WyException) login("scout@club.example", "wrong")).getCode());
        assertEquals(12346, ((WyException) login("fan@club.example", "fan-pass")).getCode());
        // Raising the server's minimum version for com.elvinor.scar to 2000 makes an otherwise
        // good login fail with 99699.
        server.seed.getJSONObject("minVersion").put("com.elvinor.scar", 2000);
        try {
            assertEquals(99699, ((WyException) login("scout@club.example", "scout-pass")).getCode());
        } finally {
            // Put back to 1256 in finally, so the next login and tests see the seeded value again.
            server.seed.getJSONObject("minVersion").put("com.elvinor.scar", 1256);
        }
        // This account gives a Restrictor instead of a session, and the user stays logged out.
        assertTrue(login("seat@club.example", "seat-pass") instanceof Restrictor);
        assertFalse(loggedIn());
    }

    @Test
    public void aSessionSurvivesARestartOfTheApplication() {
        assertEquals("ok", login("scout@club.example", "scout-pass"));
        String token = ElvinorApplication.getInstance().getConfig().getSession().getOauthToken();
        // Calling onCreate again reloads the application; the session, username and account must
        // come back from what was stored.
        ElvinorApplication.getInstance().onCreate();
        assertTrue(loggedIn());
        assertEquals(token, ElvinorApplication.getInstance().getConfig().getSession().getOauthToken());
        assertEquals("scout@club.example", ElvinorApplication.getInstance().getConfig().getCredentialsUsername());
        assertEquals("Sam Scout", ElvinorApplication.getInstance().getConfig().getAccount().getFullname());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheRequestAnswersOnceOnTheMainThread() {
        login("scout@club.example", "scout-pass");
        // The server forgets every token it issued, so the next request meets an expired token and
        // Wy must refresh it first.
        server.tokens.clear();
        List<Object> replies = new ArrayList<>();
        Wy.instance().restGet("v2/scoutingarea/reports", null, (body, json) -> {
            // The success callback must run on the main looper even though the request and refresh
            // do not.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            replies.add(json);
        }, replies::add);
        StandIn.await(() -> !replies.isEmpty());
        StandIn.await(() -> true);
        // Exactly one reply is expected: the refresh and the retry must not answer twice.
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).toString().contains("\"elements\""));
        assertTrue(loggedIn());
    }

    @Test
    public void aRefusedTokenEndsTheSessionAndCallsTheForcedLogout() {
        login("scout@club.example", "scout-pass");
        List<Exception> forced = new ArrayList<>();
        // Registers the forced-logout callback that a refused token must call.
        Wy.instance().setAppIdAppNameAndLogout("scar_android", "Scar", (ok, e) -> forced.add(e));
        server.revokeAll();
        List<WyException> errors = new ArrayList<>();
        // Once every token is revoked the request fails; both the error callback and the forced
        // logout must run exactly once, and the stored account is cleared.
        Wy.instance().restGet("v1/feeds/token_status", null, (body, json) -> { }, errors::add);
        StandIn.await(() -> !errors.isEmpty());
        assertEquals(1, forced.size());
        assertNotNull(forced.get(0));
        assertEquals(1, errors.size());
        assertFalse(loggedIn());
        assertNull(ElvinorApplication.getInstance().getConfig().getAccount());
    }

    @Test
    public void aGroupSwitchChangesWhatTheAccountReports() {
        login("scout@club.example", "scout-pass");
        // The scout starts in group 1, whose subgroups number two.
        assertEquals("1", ElvinorApplication.getInstance().getConfig().getAccount().getGroupId());
        assertEquals(2, ElvinorApplication.getInstance().getConfig().getAccount().getSubgroups(1).size());
        List<Object> done = new ArrayList<>();
        Wy.instance().changeGroup("2", "21", (ok, e) -> done.add(ok));
        StandIn.await(() -> !done.isEmpty());
        assertEquals(true, done.get(0));
        assertEquals("2", ElvinorApplication.getInstance().getConfig().getAccount().getGroupId());
        assertEquals("Italy desk", ElvinorApplication.getInstance().getConfig().getAccount().getSubGroupName());
        done.clear();
        // Subgroup 99 is refused with 403, and the account keeps group 2 from the switch before.
        Wy.instance().changeGroup("1", "99", (ok, e) -> done.add(e));
        StandIn.await(() -> !done.isEmpty());
        assertEquals(403, ((WyException) done.get(0)).getCode());
        assertEquals("2", ElvinorApplication.getInstance().getConfig().getAccount().getGroupId());
    }
}
