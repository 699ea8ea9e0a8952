package app.fetch.handler

import android.os.Handler
import android.os.HandlerThread
import app.fetch.handler.m_2

class HandlerWrapper(
    val namespace: String,
    handler: Handler?
) {
    // lock guarding the closed flag and the handler
    val a = Any()
    // set once the handler has been shut down
    var b = false
    var c = 0
    /**
     * With no handler given, a new HandlerThread named after namespace is started.
     */
    val d: Handler = handler ?: ThreadHandlerFactory().invoke()

    // Drops pending work and quits the handler's looper, only once
    fun a() {
        synchronized(a) {
            // Later calls return here, so the looper is quit at most once.
            if (b) return@synchronized
            b = true
            // Failures are swallowed; the closed flag stays set either way.
            try {
                d.removeCallbacksAndMessages(null)
                d.looper.quit()
            } catch (e: Exception) {}
        }
    }

    fun b(runnable: () -> Unit) {
        synchronized(a) {
            // After shutdown, posts are dropped silently.
            if (!b) {
                d.post(m_2(runnable))
            }
        }
    }

    fun c(runnable: Runnable, delay: Long) {
        synchronized(a) {
            if (!b) {
                d.postDelayed(runnable, delay)
            }
        }
    }

    fun d(runnable: Runnable) {
        synchronized(a) {
            if (!b) {
                d.removeCallbacks(runnable)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Only namespace counts, for hashCode too.
        return namespace == (other as HandlerWrapper).namespace
    }

    override fun hashCode(): Int = namespace.hashCode()

    private inner class ThreadHandlerFactory : () -> Handler {
        override fun invoke(): Handler {
            // start() must come before reading looper, which waits until the thread's looper is
            // ready.
            return HandlerThread(namespace).apply { start() }.looper.let { Handler(it) }
        }
    }
}
