package com.quadaza.mowbly.accounts;

/**
 * Thrown when an account is not (or no longer) authenticated.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
