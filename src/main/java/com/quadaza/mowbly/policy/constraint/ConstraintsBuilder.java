/*
 * Turns a policy's JSON data into typed constraints. The data is parsed once, then the provider's
 * definitions are walked in their insertion order, and the value under each name is converted to
 * the defined type. A missing or JSON-null value leaves that constraint absent. Parse errors,
 * non-object data and type mismatches all end the build with ConstraintBuildException.
 */
package com.quadaza.mowbly.policy.constraint;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Builds constraints from policy data, a JSON object of constraint values by name. Names the
 * definitions don't know are left out; a value of the wrong type fails the build.
 */
public class ConstraintsBuilder {

    public Constraints build(ConstraintDefinitionsProvider provider, String data) throws ConstraintBuildException {
        JsonObject json;
        try {
            // Null data is parsed as an empty string; that gives no JSON object, so the check
            // below rejects it.
            JsonElement parsed = new JsonParser().parse(data == null ? "" : data);
            if (!parsed.isJsonObject()) {
                throw new ConstraintBuildException("Policy data is not a JSON object");
            }
            json = parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ConstraintBuildException("Policy data is not JSON: " + e.getMessage());
        }
        Constraints constraints = new Constraints();
        for (Map.Entry<String, Class<?>> definition : provider.getDefinitions().getTypes().entrySet()) {
            JsonElement value = json.get(definition.getKey());
            // Skipping keeps the name out of Constraints, so get returns null for it.
            if (value == null || value.isJsonNull()) {
                continue;
            }
            constraints.add(new Constraint(definition.getKey(), valueOf(definition.getKey(), value, definition.getValue())));
        }
        return constraints;
    }

    private Object valueOf(String name, JsonElement value, Class<?> type) throws ConstraintBuildException {
        JsonPrimitive primitive = value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
        // Accepts only whole numbers: 5 and 5.0 pass, but 5.5 fails because getAsDouble gives 5.5
        // while getAsInt gives 5.
        if (type == Integer.class && primitive != null && primitive.isNumber()
                && primitive.getAsDouble() == primitive.getAsInt()) {
            return primitive.getAsInt();
        } else if (type == Boolean.class && primitive != null && primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (type == String.class && primitive != null && primitive.isString()) {
            return primitive.getAsString();
        }
        // Reached for arrays, objects, primitives of the wrong kind, or any other type; for
        // example max_attempts given as the string "3" fails.
        throw new ConstraintBuildException(name + " is not a " + type.getSimpleName() + ": " + value);
    }
}
