package com.quadaza.mowbly.policy;

/**
 * Carries out one type of obligation that a policy violation brings.
 */
public interface ObligationHandler {

    int getObligationType();

    void handle(ObligationEvent event);
}
