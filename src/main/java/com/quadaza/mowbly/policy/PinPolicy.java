package com.quadaza.mowbly.policy;

import com.quadaza.mowbly.policy.constraint.Constraint;
import com.quadaza.mowbly.policy.constraint.ConstraintDefinitions;
import com.quadaza.mowbly.policy.constraint.ConstraintsBuilder;

/**
 * The PIN policy: max_attempts is the number of wrong PINs allowed.
 */
public class PinPolicy extends ConstraintsAwarePolicy {

    public static final String MAX_ATTEMPTS = "max_attempts";

    /** The name of the request value with the wrong PINs entered so far. */
    public static final String ATTEMPTS = "attempts";

    private static final ConstraintDefinitions DEFINITIONS = new ConstraintDefinitions()
            .add(MAX_ATTEMPTS, Integer.class);

    public PinPolicy(ConstraintsBuilder builder) {
        super(builder);
    }

    @Override
    public ConstraintDefinitions getDefinitions() {
        return DEFINITIONS;
    }

    @Override
    public void enforce(PolicyRequest request) throws PolicyViolationException {
        Constraint max = getConstraint(MAX_ATTEMPTS);
        Object attempts = request.get(ATTEMPTS);
        if (max != null && attempts != null && (Integer) attempts >= (Integer) max.getCloudValue()) {
            throw new PolicyViolationException("PIN attempts exhausted");
        }
    }
}
