/*
 * Checks the two-state contract of Result and VoidResult: the accessor for the state a result is
 * not in throws UnsupportedOperationException. Failures keep their message and the very same cause
 * instance, and the one-argument failure factories leave the cause null.
 */
package com.hivemq.commons.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ResultTest {

    /**
     * Compared with assertSame, so the tests check identity, not only equality.
     */
    private final Throwable cause = new RuntimeException("cause");

    @Test
    void result_successOrFailure() {
        final Result<String> success = Result.success("value");
        assertTrue(success.isSuccess());
        assertEquals("value", success.get());
        assertThrows(UnsupportedOperationException.class, success::failure);

        final Result<String> failure = Result.failure("broken", cause);
        assertFalse(failure.isSuccess());
        assertEquals("broken", failure.failure().getMessage());
        assertSame(cause, failure.failure().getCause());
        assertThrows(UnsupportedOperationException.class, failure::get);
        // The one-argument factory yields a failure without a cause.
        assertNull(Result.failure("broken").failure().getCause());
    }

    @Test
    void voidResult_successOrFailure() {
        assertTrue(VoidResult.success().isSuccess());
        // The method reference evaluates VoidResult.success() when created, so assertThrows calls
        // failure on that success instance.
        assertThrows(UnsupportedOperationException.class, VoidResult.success()::failure);

        final VoidResult failure = VoidResult.failure("broken", cause);
        assertFalse(failure.isSuccess());
        assertEquals("broken", failure.failure().getMessage());
        assertSame(cause, failure.failure().getCause());
        final VoidResult noCause = VoidResult.failure("plain");
        assertEquals("plain", noCause.failure().getMessage());
        assertNull(noCause.failure().getCause());
    }
}
