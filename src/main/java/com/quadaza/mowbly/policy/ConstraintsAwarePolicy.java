/*
 * Base for policies whose rules come as constraints: a subclass supplies the constraint
 * definitions and the enforcement, and build hands this policy and the raw data to the builder and
 * keeps the resulting Constraints. getConstraint looks a key up in them and returns null until a
 * build has succeeded, so build must run before enforcement relies on constraints.
 */
package com.quadaza.mowbly.policy;

import com.quadaza.mowbly.policy.constraint.Constraint;
import com.quadaza.mowbly.policy.constraint.ConstraintBuildException;
import com.quadaza.mowbly.policy.constraint.ConstraintDefinitions;
import com.quadaza.mowbly.policy.constraint.ConstraintDefinitionsProvider;
import com.quadaza.mowbly.policy.constraint.Constraints;
import com.quadaza.mowbly.policy.constraint.ConstraintsBuilder;

public abstract class ConstraintsAwarePolicy implements EnforceablePolicy, ConstraintDefinitionsProvider{
    
    protected Constraints mConstraints;
    protected ConstraintsBuilder mBuilder;
    
    public ConstraintsAwarePolicy(ConstraintsBuilder builder) {
        setBuilder(builder);
    }

    /**
     * The constructor also goes through this check, so build never runs with a null builder.
     */
    public void setBuilder(ConstraintsBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        mBuilder = builder;
    }

    public Constraint getConstraint(String key) {
        return mConstraints != null ? mConstraints.get(key) : null;
    }
    
    @Override
    public abstract ConstraintDefinitions getDefinitions();
    
    @Override
    public void build(String data) throws PolicyBuildException {
        try {
            // If the builder throws, the assignment is skipped and mConstraints keeps its previous
            // value, so an earlier successful build stays in effect while the cause is rethrown
            // wrapped in PolicyBuildException.
            mConstraints = mBuilder.build(this, data);
        } catch (ConstraintBuildException ex) {
            throw new PolicyBuildException(ex);
        }
    }

    @Override
    public abstract void enforce(PolicyRequest request) throws PolicyViolationException;
}
