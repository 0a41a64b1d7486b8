package com.hivemq.commons.rate.limiter;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Limits how often actions run per throttled key: each key is allowed a number of executions per refresh period.
 */
public interface RateLimiter {

    /**
     * @return a new builder for a rate limiter
     */
    static @NotNull Builder builder() {
        return new RateLimiterImpl.BuilderImpl();
    }

    /**
     * @param throttledKey The key to throttle on, never counted if {@code null}.
     * @param action       The action to execute if not throttled.
     */
    void execute(final @Nullable String throttledKey, final @NotNull Runnable action);

    /**
     * @param throttledKey The key to throttle on, never counted if {@code null}.
     * @param runnable     Runnable to execute if not throttled.
     * @param onDenyNext   Callback to call when this is the last allowed execution with the current throttled key in
     *                     the current throttle period.
     */
    void execute(
            final @Nullable String throttledKey,
            final @NotNull Runnable runnable,
            final @Nullable OnDenyNext onDenyNext);

    /**
     * Callback for the last allowed execution of a throttled key in its throttle period.
     */
    @FunctionalInterface
    interface OnDenyNext {

        /**
         * @param countPerThrottledKey the allowed executions per throttled key and period
         * @param countRefreshPeriod   the throttle period
         */
        void run(final long countPerThrottledKey, final @NotNull Duration countRefreshPeriod);
    }

    /**
     * Builder of a {@link RateLimiter}.
     */
    interface Builder {

        /**
         * @param countPerThrottledKey the allowed executions per throttled key and period
         * @return this builder
         */
        @NotNull Builder countPerThrottledKey(final long countPerThrottledKey);

        /**
         * @param countRefreshPeriod the period after which a throttled key is allowed executions again
         * @return this builder
         */
        @NotNull Builder countRefreshPeriod(final @NotNull Duration countRefreshPeriod);

        /**
         * @return the rate limiter
         * @throws IllegalStateException if no refresh period is set
         */
        @NotNull RateLimiter build();
    }
}
