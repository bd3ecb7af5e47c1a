/*
 * Checks that when the backend rejects an integrity token, the backend's reason is shown on the
 * main screen. A local server is started before each test and stopped after it. The test feeds a
 * token straight into the success path of the app's integrity handling. It then waits for the
 * alert and inspects what the server received.
 */
package eu.selvebex.drivercardreader_common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;
import unnamed.MultiDelegate;

/** Job 23: the Play Integrity token goes to the backend, and its verdict reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BackendIntegrityTest {
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Reuses BackendTest.serve, which also points the app's backend calls and its HTTPS socket
        // factory at this server.
        server = BackendTest.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A minimal response in which only token() carries data; showDialog returns null.
     */
    static IntegrityTokenResponse token(final String token) {
        return new IntegrityTokenResponse() {
            @Override
            public String token() {
                return token;
            }

            @Override
            public Task<Integer> showDialog(Activity activity, int code) {
                return null;
            }
        };
    }

    @Test
    public void aTokenTheBackendRejectsShowsItsReason() throws Exception {
        BackendTest.signIn("driver@mail.example");
        ActivityMain main = BackendTest.startMain();
        // Listing the token as bad makes the server reject it.
        server.badTokens.add("rooted-device-token");

        // what Play Integrity's task calls with the token it got
        new MultiDelegate(main, 9, main.integrityHandler).onSuccess(token("rooted-device-token"));

        BackendTest.waitForAlert("This device did not pass the integrity check.");
        // The first integrity check the server recorded must carry this app's package name.
        assertEquals("eu.selvebex.drivercardreader_common", server.integrityChecks.get(0).get("packagename"));
    }
}
