/*
 * Signals that policy data is not a JSON object or holds a mistyped value.
 */
package com.quadaza.mowbly.policy.constraint;

public class ConstraintBuildException extends Exception {

    public ConstraintBuildException(String message) {
        super(message);
    }
}
