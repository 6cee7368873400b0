package com.quadaza.mowbly.accounts;

/**
 * A user of the framework.
 */
public interface Account {

    String getUsername();
}
