/*
 * A Runnable that reposts itself on the handler drives the ticker. resume posts it, and each run
 * checks the 30-second step, recomputes time-based pins when the step changes, reports the phase
 * and reposts itself. pause removes it, and after stop, resume does nothing. codeFor computes one
 * entry's code on demand.
 */
package ticker

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import com.cn.telbetec.denglu.entity.OtpAuthEntity
import com.cn.telbetec.denglu.function.otpauth.OtpAuthUtils
import auth.db.CredentialCache

/**
 * Keeps the one-time codes of a list current. While running it posts, on the given handler, the
 * countdown phase of the current 30-second period (what 0, obj = Float) and, when a new period
 * begins, a request to redraw the codes (what 1) after the time-based codes were recomputed.
 * Runs on the handler's thread, the same thread that changes the list.
 */
class CodeTicker(
    private val entries: MutableList<OtpAuthEntity>,
    private val uiHandler: Handler
) {
    private var running = false
    private var stopped = false
    /**
     * -1 matches no real step, so the first run after resume always recomputes the codes and sends
     * a redraw.
     */
    private var lastStep = -1L

    private val tick = object : Runnable {
        override fun run() {
            // A run already taken from the queue when pause was called sees running as false here
            // and does not post itself again.
            if (!running) {
                return
            }
            val now = System.currentTimeMillis()
            val step = now / PERIOD_MILLIS
            if (step != lastStep) {
                lastStep = step
                refreshTimeCodes(step)
                Message.obtain(uiHandler, 1).sendToTarget()
            }
            // remaining share of the period: 1 at its start, 0 at its end
            val phase = 1f - (now % PERIOD_MILLIS).toFloat() / PERIOD_MILLIS
            // Example: 7,500 ms into the period gives 1 - 7500/30000 = 0.75, sent boxed as the
            // message's obj.
            Message.obtain(uiHandler, 0, phase).sendToTarget()
            // postAtTime measures against uptimeMillis, so the loop runs about ten times a second.
            uiHandler.postAtTime(this, SystemClock.uptimeMillis() + TICK_MILLIS)
        }
    }

    private fun refreshTimeCodes(step: Long) {
        for (entry in entries) {
            // Only type 0 entries follow the clock. Other entries keep their pin until codeFor
            // advances them.
            if (entry.type == 0) {
                entry.pin = OtpAuthUtils.generateCode(entry.secret, step, null)
            }
        }
    }

    /**
     * The code of one entry: time-based ones for the current period; counter-based ones for the
     * entry's counter, which then moves on (in the store too, once the entry is stored) so the next
     * request gives the next code.
     */
    fun codeFor(entry: OtpAuthEntity): String? {
        val code = if (entry.type == 1) {
            // Example: counter 5 yields the code for 5, the stored counter is incremented from 5,
            // and the entry moves to 6 for the next request.
            OtpAuthUtils.generateCode(entry.secret, entry.counter.toLong(), null).also {
                if (entry.uid != null) {
                    CredentialCache.getOtpAuthDao().incrementCounter(entry.uid, entry.counter)
                }
                entry.counter++
            }
        } else {
            OtpAuthUtils.generateCode(entry.secret, System.currentTimeMillis() / PERIOD_MILLIS, null)
        }
        entry.pin = code
        return code
    }

    fun resume() {
        // The empty check happens only here, so entries added later need another resume to start
        // the loop.
        if (stopped || running || entries.isEmpty()) {
            return
        }
        running = true
        lastStep = -1L
        uiHandler.post(tick)
    }

    fun pause() {
        running = false
        uiHandler.removeCallbacks(tick)
    }

    fun stop() {
        pause()
        stopped = true
    }

    companion object {
        private const val PERIOD_MILLIS = 30_000L
        private const val TICK_MILLIS = 100L
    }
}
