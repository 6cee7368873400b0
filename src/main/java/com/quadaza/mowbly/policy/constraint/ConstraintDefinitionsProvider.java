/*
 * Supplies the constraint names and value types that ConstraintsBuilder reads from policy data.
 */
package com.quadaza.mowbly.policy.constraint;

public interface ConstraintDefinitionsProvider {

    ConstraintDefinitions getDefinitions();
}
