/*
 * Signals that a policy could not be built from its data.
 */
package com.quadaza.mowbly.policy;

public class PolicyBuildException extends Exception {

    public PolicyBuildException(Throwable cause) {
        super(cause);
    }
}
