/*
 * Collects named values for a policy to check, such as wrong PIN attempts; put returns this so
 * calls chain.
 */
package com.quadaza.mowbly.policy;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a policy checks, by name.
 */
public class PolicyRequest {

    private final Map<String, Object> values = new HashMap<>();

    public PolicyRequest put(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public Object get(String name) {
        // An absent name gives null, which PinPolicy takes as nothing to check.
        return values.get(name);
    }
}
