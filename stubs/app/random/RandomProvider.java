// Stand-in for Kotlin stdlib's kotlin.random.AbstractPlatformRandom: a Random backed by getRandom().
package app.random;

import java.util.Random;

public abstract class RandomProvider {
    public abstract Random getRandom();
}
