/*
 * Gives callers one fixed chain id. getChainId always returns the constant 1, and the class cannot
 * be instantiated.
 */
package app.chain;

/**
 * The NULS chain that the wallet works on: its chain id goes into balance, record and alias
 * requests and is the default of a new transfer. The main net has chain id 1.
 */
public final class ChainConfig {

    private static final int MAIN_NET_CHAIN_ID = 1;

    private ChainConfig() {
    }

    public static int getChainId() {
        return MAIN_NET_CHAIN_ID;
    }
}
