/*
 * Shares one frame server across all tests of a subclass, started before its first test and
 * stopped after its last. Before each test, AsyncTask work is set to run on the calling thread.
 * After each test, http.proxyPort is restored to the value read when the class loaded.
 */
package com.misavio.waterfallphotoframes;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import frameserver.FrameServer;

/** Tests whose frame downloads reach the stand-in frame server. */
abstract class WithFrameServer {
    private static FrameServer server;
    /**
     * Must be set before this class loads, since System.setProperty rejects a null value when the
     * port is restored.
     */
    private static final String PORT = System.getProperty("http.proxyPort");

    @BeforeClass
    public static void startFrameServer() throws Exception {
        server = App.frameServer();
    }

    /** Downloads reach the frame server again after a test pointed them elsewhere. */
    @After
    public void backToFrameServer() {
        System.setProperty("http.proxyPort", PORT);
    }

    @AfterClass
    public static void stopFrameServer() {
        server.stop();
    }

    /** AsyncTask work runs at once, so a download has finished when the tap returns. */
    @Before
    public void runBackgroundWorkInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
}
