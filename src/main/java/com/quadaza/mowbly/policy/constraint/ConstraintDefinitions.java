package com.quadaza.mowbly.policy.constraint;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The constraints a policy knows: each name with the type of its value (Integer, Boolean or
 * String).
 */
public class ConstraintDefinitions {

    private final Map<String, Class<?>> types = new LinkedHashMap<>();

    public ConstraintDefinitions add(String name, Class<?> type) {
        types.put(name, type);
        return this;
    }

    Map<String, Class<?>> getTypes() {
        return types;
    }
}
