/*
 * Resolves host names for OkHttp with a time limit: each lookup starts a new thread running
 * InetAddress.getAllByName and waits up to timeoutSeconds for its result. Any failure, whether
 * timeout, interruption or a resolver error, reaches the caller as UnknownHostException with the
 * original exception as its cause, the exception type OkHttp's Dns contract declares.
 */
package app.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class TimeoutDns implements Dns {
    private final int timeoutSeconds;

    public TimeoutDns(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    @NonNull
    public List<InetAddress> lookup(@Nullable String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }


        // Resolve on a separate thread so that a hanging lookup fails after the timeout.
        try {
            FutureTask<List<InetAddress>> future = new FutureTask<>(() -> resolveAll(hostname));
            new Thread(future).start();
            // With timeoutSeconds 10, a resolver still blocked after 10 s raises TimeoutException
            // here.
            return future.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

    private static List resolveAll(String hostname) throws UnknownHostException {
        return Arrays.asList(InetAddress.getAllByName(hostname));
    }
}
