/*
 * Turns each policy violation, with or without an account and pack, into an ObligationEvent and
 * passes it to every handler whose obligation type appears in the event's types. Subclasses supply
 * the handlers.
 */
package com.quadaza.mowbly.policy;

import com.quadaza.mowbly.accounts.Account;
import com.quadaza.mowbly.pack.Pack;

public abstract class ObligationPolicyViolationHandler implements PolicyViolationHandler {

    @Override
    public void handle(Policy policy, PolicyViolationException pve) {
        handleObligationEvent(new ObligationEvent(policy, pve));
    }

    @Override
    public void handle(Account account, Pack pack, Policy policy, PolicyViolationException pve) {
        handleObligationEvent(new ObligationEvent(account, pack, policy, pve));
    }

    protected void handleObligationEvent(ObligationEvent event) {
        int[] obTypes = event.getObligationTypes();
        if (obTypes == null || obTypes.length == 0) {
            return;
        }
        
        ObligationHandler[] handlers = getObligationHandlers();
        // Handlers run in the order of the event's types, once per matching type, so a type listed
        // twice runs its handlers twice; with no types the handlers are not even fetched.
        for (int type : obTypes) {
            for (ObligationHandler handler : handlers) {
                if (handler.getObligationType() == type) {
                    handler.handle(event);
                }
            }
        }

    }

    protected abstract ObligationHandler[] getObligationHandlers();
}
