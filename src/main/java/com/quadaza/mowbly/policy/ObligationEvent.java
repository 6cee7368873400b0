/*
 * Carries a policy violation to the obligation handlers, which read from it which obligation types
 * they must carry out.
 */
package com.quadaza.mowbly.policy;

import com.quadaza.mowbly.accounts.Account;
import com.quadaza.mowbly.pack.Pack;

/**
 * A policy violation to act on, with its obligation types.
 */
public class ObligationEvent {

    private final PolicyViolationException violation;

    public ObligationEvent(Policy policy, PolicyViolationException pve) {
        this(null, null, policy, pve);
    }

    public ObligationEvent(Account account, Pack pack, Policy policy, PolicyViolationException pve) {
        this.violation = pve;
    }

    public int[] getObligationTypes() {
        // Gives the violation's own array; a violation thrown with no types, as PinPolicy's is,
        // yields an empty array.
        return violation.getObligationTypes();
    }
}
