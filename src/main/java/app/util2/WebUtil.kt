/*
 * Holds small URL and time helpers: getHost2 gives null for a null or malformed URL and prints the
 * parse error, and getCurrentTimestamp gives local time to milliseconds.
 */
package app.util2

import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

object WebUtil {
    fun getHost2(url: String?): String? {
        var host: String? = null
        if (url != null) {
            try {
                val u = URL(url)
                host = u.host
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
        return host
    }

    fun getCurrentTimestamp(): String {
        val timestamp = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
        return sdf.format(Date(timestamp))
    }
}
