package com.dorrorel.im.testing;

import com.dorrorel.im.server.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in once before any test and points the app's host setting at it,
 * so that every class the app loads sees the same address.
 */
public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setProperty("dorrorel.server", BackendServer.start());
    }
}
