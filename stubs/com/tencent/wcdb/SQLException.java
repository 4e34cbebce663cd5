package com.tencent.wcdb;

/**
 * Stand-in for WCDB's com.tencent.wcdb.SQLException (WCDB loads native code that cannot run on a
 * JVM): the root of the errors the stand-in database raises.
 */
public class SQLException extends RuntimeException {
    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
