package com.quadaza.mowbly.policy;

import com.quadaza.mowbly.policy.constraint.ConstraintsBuilder;

/**
 * The policies that apply on the client.
 */
public class ClientPolicy {

    private final PinPolicy pinPolicy = new PinPolicy(new ConstraintsBuilder());

    public PinPolicy getPinPolicy() {
        return pinPolicy;
    }
}
