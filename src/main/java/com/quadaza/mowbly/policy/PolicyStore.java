package com.quadaza.mowbly.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the policies of the application and the handler of their violations, which runs the
 * obligation handlers that the application adds.
 */
public class PolicyStore {

    private final ClientPolicy clientPolicy = new ClientPolicy();
    private final List<ObligationHandler> obligationHandlers = new ArrayList<>();

    private final PolicyViolationHandler violationHandler = new ObligationPolicyViolationHandler() {
        @Override
        protected ObligationHandler[] getObligationHandlers() {
            synchronized (obligationHandlers) {
                return obligationHandlers.toArray(new ObligationHandler[0]);
            }
        }
    };

    public ClientPolicy getClientPolicy() {
        return clientPolicy;
    }

    public void addObligationHandler(ObligationHandler handler) {
        synchronized (obligationHandlers) {
            obligationHandlers.add(handler);
        }
    }

    public PolicyViolationHandler getViolationHandler() {
        return violationHandler;
    }
}
