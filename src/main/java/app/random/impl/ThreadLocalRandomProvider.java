package app.random.impl;

import app.random.RandomProvider;
import app.util.NullChecks;

import java.util.concurrent.ThreadLocalRandom;

import java.util.Random;

/**
 * Returns the calling thread's own generator, so each thread should fetch it through this method
 * rather than share one instance.
 */
public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        NullChecks.checkExpressionNotNull(current, "current(...)");
        return current;
    }
}
