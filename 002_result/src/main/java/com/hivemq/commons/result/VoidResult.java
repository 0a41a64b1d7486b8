package com.hivemq.commons.result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple result type to indicate either success or failure (like Result), but already without the type of result
 * in case of success. This class should be used if the success result has no type (e.g. the handler of an event).
 */
public interface VoidResult {

    /**
     * Create a success VoidResult
     *
     * @return Result for the success
     */
    @NotNull
    static VoidResult success() {
        // With no value to return, success only answers isSuccess, and asking it for a failure
        // throws.
        return new VoidResult() {

            @Override
            public boolean isSuccess() {
                return true;
            }

            @Override
            public @NotNull Failure failure() {
                // Same contract as Result: check isSuccess before calling failure.
                throw new UnsupportedOperationException("Cannot obtain error state from a successful result.");
            }
        };
    }

    /**
     * Create a failed result
     * @param message the message to describe the error
     * @param cause the throwable of the failure
     * @return Result for the failure
     */
    @NotNull
    static VoidResult failure(@NotNull final String message, @Nullable final Throwable cause) {
        return new VoidResult() {

            @Override
            public boolean isSuccess() {
                return false;
            }

            @Override
            public @NotNull Failure failure() {
                // Builds a fresh FailureImpl on every call, while message and cause are captured
                // once at creation.
                return new FailureImpl(message, cause);
            }
        };
    }

    /**
     * Create a failed result
     * @param message the message to describe the error
     * @return Result for the failure
     */
    @NotNull
    static VoidResult failure(@NotNull final String message) {
        // Convenience form that records no cause.
        return failure(message, null);
    }

    /**
     * @return {@code true} iff the result is a success
     */
    boolean isSuccess();

    /**
     * @return an description of the failure if the execution was not a success
     */
    @NotNull Failure failure();
}
