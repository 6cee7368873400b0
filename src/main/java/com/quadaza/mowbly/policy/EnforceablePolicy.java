package com.quadaza.mowbly.policy;

/**
 * A policy built from its server data that checks requests against it.
 */
public interface EnforceablePolicy extends Policy {

    void build(String data) throws PolicyBuildException;

    void enforce(PolicyRequest request) throws PolicyViolationException;
}
