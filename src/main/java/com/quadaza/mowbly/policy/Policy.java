package com.quadaza.mowbly.policy;

/**
 * A rule set that the server gives the client.
 */
public interface Policy {
}
