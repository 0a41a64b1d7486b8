package com.hivemq.commons.result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple result type to indicate either success or failure. If successful, the result type {@link #get()} for the result.
 * If not successful, the result type {@link #failure()} contains a description.
 *
 * @param <R> The value type in case of success
 */
public interface Result<R> {

    /**
     * Create a success Result
     * @param result object that should be used as the return object
     * @param <R> type of the return value
     * @return Result for the success
     */
    @NotNull
    static <R> Result<R> success(@NotNull final R result) {
        // Callers must check isSuccess first. On this variant only get is valid, and failure
        // throws.
        return new Result<>() {

            @Override
            public boolean isSuccess() {
                return true;
            }

            @Override
            public @NotNull R get() {
                return result;
            }

            @Override
            public @NotNull Failure failure() {
                // Throws instead of returning null, so a skipped isSuccess check fails at once
                // rather than breaking the NotNull contract.
                throw new UnsupportedOperationException("Cannot obtain error state from a successful result.");
            }
        };
    }

    /**
     * Create a failed result
     * @param message the message to describe the error
     * @param cause the throwable of the failure
     * @param <R> type of the Result Type if it was a success
     * @return Result for the failure
     */
    @NotNull
    static <R> Result<R> failure(@NotNull final String message, @Nullable final Throwable cause) {
        return new Result<>() {

            @Override
            public boolean isSuccess() {
                return false;
            }

            @Override
            public @NotNull R get() {
                // An unchecked exception, because reading the value of a failure is a caller bug,
                // not a recoverable state.
                throw new UnsupportedOperationException("Cannot obtain result state from a erroneous result.");
            }

            @Override
            public @NotNull Failure failure() {
                // A new FailureImpl is built on every call, so two calls return distinct objects
                // with the same message and cause.
                return new FailureImpl(message, cause);
            }
        };
    }

    /**
     * Create a failed result
     * @param message the message to describe the error
     * @param <R> type of the Result Type if it was a success
     * @return Result for the failure
     */
    @NotNull
    static <R> Result<R> failure(@NotNull final String message) {
        // Delegates with a null cause, which the two-argument form accepts.
        return failure(message, null);
    }

    /**
     * @return {@code true} iff the result is a success
     */
    boolean isSuccess();

    /**
     * @return the result type if execution was a success
     */
    @NotNull R get();

    /**
     * @return an description of the failure if the execution was not a success
     */
    @NotNull Failure failure();
}
