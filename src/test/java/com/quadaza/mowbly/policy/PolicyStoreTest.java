/*
 * Checks PinPolicy building and enforcement, and the order in which PolicyStore's violation
 * handler runs obligation handlers. A failed build of malformed JSON leaves the constraints from
 * the last good build in place. On a violation, handlers run type by type in the order the
 * exception lists, and in registration order within a type.
 */
package com.quadaza.mowbly.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PolicyStoreTest {

    @Test
    public void failedBuildKeepsTheOldConstraints() throws Exception {
        PinPolicy pin = new PolicyStore().getClientPolicy().getPinPolicy();
        // The unknown key is ignored; max_attempts takes 5.
        pin.build("{\"max_attempts\":5,\"unknown\":1}");
        assertEquals(5, pin.getConstraint("max_attempts").getCloudValue());
        // A wrong value type, an array instead of an object, and unparseable text must each throw
        // PolicyBuildException.
        for (String bad : new String[]{"{\"max_attempts\":\"five\"}", "[1]", "{oops"}) {
            try {
                pin.build(bad);
                fail(bad);
            } catch (PolicyBuildException expected) {
                assertEquals(5, pin.getConstraint("max_attempts").getCloudValue());
            }
        }
        try {
            // An attempt count equal to the maximum of 5 is refused; 4 passes at 415.
            pin.enforce(new PolicyRequest().put(PinPolicy.ATTEMPTS, 5));
            fail();
        } catch (PolicyViolationException expected) {
        }
        pin.enforce(new PolicyRequest().put(PinPolicy.ATTEMPTS, 4));
    }

    @Test
    public void violationRunsTheHandlersOfEachObligationTypeInOrder() {
        PolicyStore store = new PolicyStore();
        final List<String> ran = new ArrayList<>();
        for (final String name : new String[]{"1a", "2", "1b"}) {
            store.addObligationHandler(new ObligationHandler() {
                public int getObligationType() {
                    // The type is the first character's digit: "1a" and "1b" give 1, "2" gives 2.
                    return name.charAt(0) - '0';
                }

                public void handle(ObligationEvent event) {
                    ran.add(name);
                }
            });
        }
        PinPolicy pin = store.getClientPolicy().getPinPolicy();
        // The result order [2, 1a, 1b] shows the numbers act as obligation types 2, 1, 3. Type 2
        // runs first, then both type-1 handlers in registration order; type 3 has no handler.
        store.getViolationHandler().handle(pin, new PolicyViolationException("x", 2, 1, 3));
        assertEquals("[2, 1a, 1b]", ran.toString());
        // An exception with no obligation types runs no handler, so the count stays 3.
        store.getViolationHandler().handle(null, null, pin, new PolicyViolationException("none"));
        assertEquals(3, ran.size());
    }
}
