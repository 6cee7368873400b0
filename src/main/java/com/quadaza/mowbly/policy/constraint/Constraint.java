package com.quadaza.mowbly.policy.constraint;

/**
 * One named rule value of a policy, as the server (cloud) gave it.
 */
public class Constraint {

    private final String name;
    private final Object cloudValue;

    public Constraint(String name, Object cloudValue) {
        this.name = name;
        this.cloudValue = cloudValue;
    }

    public String getName() {
        return name;
    }

    public Object getCloudValue() {
        return cloudValue;
    }
}
