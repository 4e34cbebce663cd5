/*
 * Gives the whole app one shared pool for background tasks, created lazily on the first get() and
 * kept for the life of the process.
 */
package app.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's background executor for disk and network work that runs outside RxJava. */
public final class AppExecutors {
    private static volatile AppExecutors instance;
    private final ExecutorService io;

    private AppExecutors() {
        AtomicInteger count = new AtomicInteger();
        // Threads are named app-io-1, app-io-2 and so on, and are daemon threads, so they never
        // keep the process from ending.
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "app-io-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        // A cached pool starts a new thread whenever none is idle and has no upper limit on
        // threads.
        io = Executors.newCachedThreadPool(factory);
    }

    public static AppExecutors get() {
        // The volatile field and the second check under the lock create only one pool when threads
        // race here.
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    @NonNull
    public Executor io() {
        return io;
    }
}
