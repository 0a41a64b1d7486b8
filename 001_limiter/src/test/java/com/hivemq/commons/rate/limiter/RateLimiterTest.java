/*
 * Tests the rate limiter through its builder and, for time-dependent cases, through a constructor
 * that takes a nanosecond supplier. Each test builds its own limiter, so no count carries over
 * between tests. Together they pin down the missing-period check, the per-key counts, the null
 * key, when the deny callback fires, and the exact refresh boundary.
 */
package com.hivemq.commons.rate.limiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class RateLimiterTest {

    private static final Duration PERIOD = Duration.ofMinutes(1);

    @Test
    void build_needsPeriod_andUnsetCountDeniesKeyedCalls() {
        // Leaving out countRefreshPeriod is expected to fail at build time with this exact
        // message.
        final IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> RateLimiter.builder().countPerThrottledKey(2).build());
        assertEquals("countRefreshPeriod must not be null", e.getMessage());

        final AtomicInteger runs = new AtomicInteger();
        // No countPerThrottledKey is set here, and the keyed call below is expected to run zero
        // times, so an unset count behaves as a limit of 0.
        final RateLimiter limiter = RateLimiter.builder().countRefreshPeriod(PERIOD).build();
        limiter.execute("key", runs::incrementAndGet);
        assertEquals(0, runs.get());
    }

    @Test
    void execute_runsFirstNCallsPerKey_andNullKeyAlways() {
        final RateLimiter limiter = RateLimiter.builder().countPerThrottledKey(2).countRefreshPeriod(PERIOD).build();
        final AtomicInteger a = new AtomicInteger();
        final AtomicInteger b = new AtomicInteger();
        final AtomicInteger none = new AtomicInteger();
        // Across five rounds, key "a" is expected to run only its first 2 calls while the null key
        // runs all 5; "b" then still gets its own first run, so counts are kept per key.
        for (int i = 0; i < 5; i++) {
            limiter.execute("a", a::incrementAndGet);
            limiter.execute(null, none::incrementAndGet);
        }
        limiter.execute("b", b::incrementAndGet);
        assertEquals(2, a.get());
        assertEquals(1, b.get());
        assertEquals(5, none.get());
    }

    @Test
    void onDenyNext_calledOnceAfterNthRun_skippedWhenRunnableThrows() {
        final RateLimiter limiter = RateLimiter.builder().countPerThrottledKey(2).countRefreshPeriod(PERIOD).build();
        final List<String> events = new ArrayList<>();
        // Records both arguments, so the assertion checks the count and the period the limiter
        // passes.
        final RateLimiter.OnDenyNext onDenyNext = (n, period) -> events.add("deny " + n + " " + period);
        for (int i = 0; i < 4; i++) {
            limiter.execute("key", () -> events.add("run"), onDenyNext);
        }
        // With a limit of 2, the callback fires once, right after the second run; calls 3 and 4
        // neither run nor call back.
        assertEquals(List.of("run", "run", "deny 2 " + PERIOD), events);

        // With a limit of 1 the first call of a key is its last allowed one.
        final RateLimiter one = RateLimiter.builder().countPerThrottledKey(1).countRefreshPeriod(PERIOD).build();
        // A null onDenyNext must be accepted; this event is cleared on the next line.
        one.execute("other", () -> events.add("other"), null);
        events.clear();
        // The first call is also the last allowed one at limit 1, but the runnable throws: the
        // exception reaches the caller and the callback is not invoked, so events stays empty.
        assertThrows(IllegalStateException.class, () -> one.execute("thrown", () -> {
            throw new IllegalStateException();
        }, onDenyNext));
        assertEquals(List.of(), events);
    }

    @Test
    void key_allowedAgainAfterRefreshPeriod() {
        final AtomicLong nanos = new AtomicLong();
        // The supplier lets the test move the clock by hand; it starts at 0.
        final RateLimiter limiter = new RateLimiterImpl(1, PERIOD, nanos::get);
        final AtomicInteger runs = new AtomicInteger();
        limiter.execute("key", runs::incrementAndGet);
        // One nanosecond short of the period, 59,999,999,999 ns, the key is still denied.
        nanos.addAndGet(PERIOD.toNanos() - 1);
        limiter.execute("key", runs::incrementAndGet);
        assertEquals(1, runs.get());
        // Reaching exactly PERIOD.toNanos(), 60,000,000,000 ns, allows the key again.
        nanos.incrementAndGet();
        limiter.execute("key", runs::incrementAndGet);
        assertEquals(2, runs.get());
    }
}
