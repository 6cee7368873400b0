package com.quadaza.mowbly.policy;

import com.quadaza.mowbly.accounts.Account;
import com.quadaza.mowbly.pack.Pack;

/**
 * A policy violation to act on: the policy, the violation with its obligation types and, for a
 * pack's policy, the account and the pack.
 */
public class ObligationEvent {

    private final Account account;
    private final Pack pack;
    private final Policy policy;
    private final PolicyViolationException violation;

    public ObligationEvent(Policy policy, PolicyViolationException pve) {
        this(null, null, policy, pve);
    }

    public ObligationEvent(Account account, Pack pack, Policy policy, PolicyViolationException pve) {
        this.account = account;
        this.pack = pack;
        this.policy = policy;
        this.violation = pve;
    }

    public Account getAccount() {
        return account;
    }

    public Pack getPack() {
        return pack;
    }

    public Policy getPolicy() {
        return policy;
    }

    public PolicyViolationException getViolation() {
        return violation;
    }

    public int[] getObligationTypes() {
        return violation.getObligationTypes();
    }
}
