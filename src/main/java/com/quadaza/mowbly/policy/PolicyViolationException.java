package com.quadaza.mowbly.policy;

/**
 * A request broke a policy; the obligation types say what has to be done about it, in order.
 */
public class PolicyViolationException extends Exception {

    private final int[] obligationTypes;

    public PolicyViolationException(String message, int... obligationTypes) {
        super(message);
        this.obligationTypes = obligationTypes;
    }

    public int[] getObligationTypes() {
        return obligationTypes;
    }
}
