/*
 * Hands a coin's address action to an installed app that handles the coin's link scheme.
 */
package link

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Coins whose wallet is served by an app of their own: their address actions go to that app,
 * reached by the coin's link ("dyn://wallet" for DYN), when one is installed.
 */
object CoinLinkHelper {

    /** Opens the app linked to the coin; true when one took over, false to let the caller go on. */
    fun handleAddress(coinName: String, context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(coinName.lowercase() + "://wallet"))
        if (intent.resolveActivity(context.packageManager) == null) {
            return false
        }
        if (context !is Activity) {
            // Starting an activity from a context that is not an activity needs a new task;
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return true
    }
}
