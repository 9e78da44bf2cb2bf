package com.draviza.sdk;

import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.AccountServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the stand-in server of stubs/ at the port of the server URL setting for each test.
 */
public abstract class ServerTest {
    protected static final String PHONE = "13800000000";
    protected static final String EMAIL = "player01@mail.example";

    protected AccountServer server;

    @Before
    public void startServer() throws Exception {
        startServer(PHONE);
    }

    /** (Re)starts the server with account player01, password Passw0rd, EMAIL and the bound phone. */
    protected void startServer(String phone) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AccountServer("player01", EMAIL, "Passw0rd", phone);
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.bbg_server_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the server's answers come back. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }
}
