package com.ma.chatbot.core;

import localservices.LocalServicesServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the local stand-in of the chat-bot's outside services before the first test of the JVM
 * (surefire's listener, see pom.xml), so that every test sees it as the app would.
 */
public class LocalServicesListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        LocalServicesServer.start();
    }
}
