package ctid;

/**
 * Stand-in for the real-name identity SDK (CTID): whether the person on this device has authorised
 * a verified identity, and that identity. No identity app runs here, so nothing is authorised
 * unless a test (or the start runner) sets an identity with {@link #setAuthorizedIdentity}.
 */
public final class CtIdAuth {
    private static volatile String identity;

    private CtIdAuth() {
    }

    /** For tests and the start runner: the identity the SDK reports as authorised; null for none. */
    public static void setAuthorizedIdentity(String authorizedIdentity) {
        identity = authorizedIdentity;
    }

    public static boolean isAuthorized() {
        return identity != null;
    }

    /** The authorised identity (the person's name), or null when none is authorised. */
    public static String getIdentity() {
        return identity;
    }
}
