package com.quadaza.mowbly.policy;

/**
 * Holds the policies of the application.
 */
public class PolicyStore {

    private final ClientPolicy clientPolicy = new ClientPolicy();

    public ClientPolicy getClientPolicy() {
        return clientPolicy;
    }
}
