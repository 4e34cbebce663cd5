/*
 * Two colour ints, parsed from hex strings once when the object first loads, shared by every row.
 */
package adapter

import android.graphics.Color

/** Amount colours of a DYN transaction row: money leaving the wallet, money coming in. */
object TxColors {
    val outgoingColor = Color.parseColor("#E53935")
    val incomingColor = Color.parseColor("#43A047")
}
