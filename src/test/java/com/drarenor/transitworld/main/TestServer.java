package com.drarenor.transitworld.main;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import server.StubServer;

/**
 * Starts the stub server once for all the tests. It is kept in the system properties, as each
 * Robolectric sandbox loads the test classes anew.
 */
final class TestServer {

    static final File FEEDBACK_LOG = new File(System.getProperty("java.io.tmpdir"), "transit-feedback-test.log");

    static synchronized void start() throws Exception {
        if (System.getProperties().get("stub.server") == null) {
            System.setProperty("stub.feedback", FEEDBACK_LOG.getPath());
            System.getProperties().put("stub.server", StubServer.start(18080));
        }
    }

    static synchronized void stop() {
        ((HttpServer) System.getProperties().remove("stub.server")).stop(0);
    }
}
