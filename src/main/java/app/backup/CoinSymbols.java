/*
 * Checks coin symbols against two fixed lists, one of supported symbols and one of NULS symbols,
 * ignoring case, and turns off editing for any number of text fields.
 */
package app.backup;

import android.widget.EditText;

import ui.EditTextUtil;

import java.util.Locale;

public class CoinSymbols {

    private static final String[] SYMBOLS = new String[]{"NULS", "ETH"};
    private static final String[] NULS_SYMBOLS = new String[]{"NULS"};

    public static boolean isNulsSymbol(String symbol) {
        // Uppercasing with the default locale lets "nuls" or "Eth" match the uppercase entries; a
        // null symbol throws here.
        symbol = symbol.toUpperCase(Locale.getDefault());
        for (String s : NULS_SYMBOLS) {
            if (symbol.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param symbol 大小写无关
     */
    public static boolean isSupportedSymbol(String symbol) {
        symbol = symbol.toUpperCase(Locale.getDefault());
        for (String s : SYMBOLS) {
            if (symbol.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static void disableEditTexts(EditText... editTexts) {
        for (EditText editText : editTexts) {
            EditTextUtil.setEditable(false, editText);
        }
    }
}
