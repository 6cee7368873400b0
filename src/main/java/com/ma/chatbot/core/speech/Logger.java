/*
 * Forwards every logging call, unchanged, to one static delegate, so the speech classes log the
 * same way everywhere.
 */
package com.ma.chatbot.core.speech;

/**
 * Logging of the speech package, handed to a {@link LoggerDelegate} (Android's Log by default).
 */
public class Logger {

    /**
     * The field is private with no setter in this class, so every call goes to the
     * DefaultLoggerDelegate created when the class loads.
     */
    private static LoggerDelegate delegate = new DefaultLoggerDelegate();

    public static void error(String location, String message) {
        delegate.error(location, message);
    }

    /**
     * The throwable is passed along so the delegate can record its stack trace.
     */
    public static void error(String location, String message, Throwable throwable) {
        delegate.error(location, message, throwable);
    }

    public static void debug(String location, String message) {
        delegate.debug(location, message);
    }

    public static void info(String location, String message) {
        delegate.info(location, message);
    }

    public interface LoggerDelegate {
        void error(String location, String message);

        void error(String location, String message, Throwable throwable);

        void debug(String location, String message);

        void info(String location, String message);
    }
}
