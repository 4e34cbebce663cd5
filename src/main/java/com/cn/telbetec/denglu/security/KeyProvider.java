package com.cn.telbetec.denglu.security;

/**
 * The class can't be used before the native library "vvcdb" loads; if loading fails, the first
 * touch of this class throws.
 */
public class KeyProvider {

    static {
        System.loadLibrary("vvcdb");
    }

    public static native String a();

    public static native String b();

    /** The key from the native library, fetched once by init or on first use. */
    private static String key;

    /**
     * Fetches the native key, so a missing or broken native library shows at startup rather than
     * at the first database open.
     */
    public static synchronized void init() {
        if (key == null) {
            key = a();
        }
    }

    /**
     * The key that protects the locally stored database keys (see DbUtils.getOrCreateKey).
     */
    public static synchronized String getKey() {
        init();
        return key;
    }

    /**
     * Returns a fixed key string with no native call, so it works even when a() and b() are never
     * used.
     */
    public static String getPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxGnAg+/0vc/Qswg4cTHSpXHtlf9pL6PB46HgAQGz1drVPRQPN5Z7r/IGYh+O5NW/5AHjUxFoQQ3OZ2swXM9h/m+bD1oQw7Gvg7rudE1BUfnd3msABPj5J/XuFpyIKLpwBv5yiSk0R4Mc+NvcNHCxL+hBQBJrhkhDj88ZMXRkNdihEGfaKOt63LHNxep30zFH53uxYEBp0CM0RbQZNXr5Ove62+4gaDF50RMY2Ngskp6ruHzbUHm95zAmJYp4UbUmMGBjIijt9T/ziRgPf4bmS+DgXTk03Jcrc8Vutkox03CaKDlybfD2WmH6pYKOHOkuYvY/+1fd9+8a3t02L5FF0wIDAQAB";
    }
}
