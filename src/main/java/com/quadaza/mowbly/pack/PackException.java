package com.quadaza.mowbly.pack;

/**
 * Thrown when a pack cannot be listed or installed.
 */
public class PackException extends Exception {

    public PackException(String message, Throwable cause) {
        super(message, cause);
    }
}
