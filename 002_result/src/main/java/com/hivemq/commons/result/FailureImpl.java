/*
 * Holds a failure's message and optional cause in final fields and returns them unchanged from the
 * two getters.
 */
package com.hivemq.commons.result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of a {@link Failure}.
 */
class FailureImpl implements Failure {
    private final @NotNull String message;
    /**
     * Null when the failure was created without a throwable.
     */
    private final @Nullable Throwable cause;

    FailureImpl(final @NotNull String message, final @Nullable Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    @Override
    public @NotNull String getMessage() {
        return message;
    }

    @Override
    public @Nullable Throwable getCause() {
        return cause;
    }
}
