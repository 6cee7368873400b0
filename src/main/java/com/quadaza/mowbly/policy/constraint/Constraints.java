/*
 * Holds a policy's built constraints, keyed by name.
 */
package com.quadaza.mowbly.policy.constraint;

import java.util.HashMap;
import java.util.Map;

/**
 * The constraints of a policy by name.
 */
public class Constraints {

    private final Map<String, Constraint> constraints = new HashMap<>();

    void add(Constraint constraint) {
        // A later constraint with the same name replaces the earlier one.
        constraints.put(constraint.getName(), constraint);
    }

    public Constraint get(String name) {
        // Null when the data gave no value for that name.
        return constraints.get(name);
    }
}
