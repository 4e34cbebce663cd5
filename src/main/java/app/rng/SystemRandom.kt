/*
 * Serves each call from ThreadLocalRandom.current(), so one instance can be shared across threads.
 */
package app.rng

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/** A Random over the platform's per-thread generator. */
class SystemRandom : Random() {
    /**
     * -bitCount shr 31 is -1 for 1 to 32 bits and 0 for 0 bits. So nextBits(8) yields the top 8
     * bits (0 to 255), and nextBits(0) yields 0.
     */
    override fun nextBits(bitCount: Int): Int =
        (ThreadLocalRandom.current().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = ThreadLocalRandom.current().nextInt()

    override fun nextInt(until: Int): Int = ThreadLocalRandom.current().nextInt(until)

    override fun nextLong(): Long = ThreadLocalRandom.current().nextLong()

    override fun nextDouble(): Double = ThreadLocalRandom.current().nextDouble()
}
