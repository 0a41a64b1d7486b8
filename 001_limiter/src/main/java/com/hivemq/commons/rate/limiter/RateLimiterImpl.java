package com.hivemq.commons.rate.limiter;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Ticker;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of a {@link RateLimiter}.
 *
 */
class RateLimiterImpl implements RateLimiter{
    private final long countPerThrottledKey;
    private final @NotNull Duration countRefreshPeriod;
    private final @NotNull Cache<String, AtomicLong> counterCache;

    RateLimiterImpl(final long countPerThrottledKey,
                    final @NotNull Duration countRefreshPeriod,
                    final @Nullable Ticker ticker) {
        this.countPerThrottledKey = countPerThrottledKey;
        this.countRefreshPeriod = countRefreshPeriod;

        // Cache maintenance, including expiry, runs on the calling thread rather than a background
        // executor.
        final Caffeine<Object, Object> builder = Caffeine.newBuilder().executor(Runnable::run)
                .expireAfterWrite(countRefreshPeriod);
        if (ticker != null) {
            builder.ticker(ticker);
        }
        counterCache = builder.build();
    }

    /**
     * @param throttledKey The key to throttle on. A rate limiter instance counts execution counts individually for
     *                     throttled keys.
     * @param action       The action to execute if not throttled.
     */
    @Override
    public void execute(
            final @Nullable String throttledKey,
            final @NotNull Runnable action) {
        execute(throttledKey, action, null);
    }

    /**
     * @param throttledKey The key to throttle on. A rate limiter instance counts execution counts individually for
     *                     throttled keys.
     * @param runnable     Runnable to execute if not throttled.
     * @param onDenyNext   Callback to call when this is the last allowed execution with the current throttled key in
     *                     the current throttle period.
     */
    @Override
    public void execute(
            final @Nullable String throttledKey,
            final @NotNull Runnable runnable,
            final @Nullable OnDenyNext onDenyNext) {
        final CheckResult checkResult = check(throttledKey);
        if (checkResult != CheckResult.DENY) {
            runnable.run();

            // The callback runs only after the runnable returns, so it is skipped if the runnable
            // throws.
            if (checkResult == CheckResult.DENY_NEXT) {
                if (onDenyNext != null) {
                    onDenyNext.run(countPerThrottledKey, countRefreshPeriod);
                }
            }
        }
    }

    private @NotNull CheckResult check(final @Nullable String throttledKey) {
        // A null key is never counted and always allowed.
        if (throttledKey != null) {
            // The atomic increment gives each concurrent caller a distinct count, so only one
            // caller per window sees DENY_NEXT.
            final long count = counterCache.get(throttledKey, k -> new AtomicLong())
                    .incrementAndGet();

            // Example with a limit of 3: calls 1 and 2 are ALLOW, call 3 is DENY_NEXT, and call 4
            // onward is DENY until expiry. A limit of 0 or less denies the first call.
            if (count > countPerThrottledKey) {
                return CheckResult.DENY;
            }
            if (count == countPerThrottledKey) {
                return CheckResult.DENY_NEXT;
            }
        }
        return CheckResult.ALLOW;
    }

    private enum CheckResult {
        ALLOW,
        DENY_NEXT,
        DENY
    }

    static class BuilderImpl implements Builder {
        private long countPerThrottledKey;
        private @Nullable Duration countRefreshPeriod;

        @Override
        public @NotNull Builder countPerThrottledKey(final long countPerThrottledKey) {
            this.countPerThrottledKey = countPerThrottledKey;
            return this;
        }

        @Override
        public @NotNull Builder countRefreshPeriod(final @NotNull Duration countRefreshPeriod) {
            this.countRefreshPeriod = countRefreshPeriod;
            return this;
        }

        @Override
        public @NotNull RateLimiterImpl build() {
            if (countRefreshPeriod == null) {
                throw new IllegalStateException("countRefreshPeriod must not be null");
            }

            // An unset countPerThrottledKey stays 0, so every keyed call is denied.
            return new RateLimiterImpl(countPerThrottledKey, countRefreshPeriod, null);
        }
    }
}
