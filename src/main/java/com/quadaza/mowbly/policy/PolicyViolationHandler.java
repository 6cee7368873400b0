package com.quadaza.mowbly.policy;

import com.quadaza.mowbly.accounts.Account;
import com.quadaza.mowbly.pack.Pack;

/**
 * Acts on a policy violation, of the client or of an account's pack.
 */
public interface PolicyViolationHandler {

    void handle(Policy policy, PolicyViolationException pve);

    void handle(Account account, Pack pack, Policy policy, PolicyViolationException pve);
}
