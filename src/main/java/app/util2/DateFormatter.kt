/*
 * Turns stored "yyyy-MM-dd" date strings into display text that follows the app's language
 * setting, and formats the current or a given time as "yyyy-MM-dd". formatSourceDate reads the
 * language from AppKVs and passes it to formatByLocale. formatByLocale maps the "Today" and "Long
 * Time Ago" markers to string resources, parses any other input and picks an output pattern. For
 * "auto" it asks createLocaleFormat, which goes by the system locale instead.
 */
package app.util2

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Build
import com.cn.zenlenix.config.AppKVs
import com.cn.gardelin.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    private val localeUs = Locale.US.toString()
    private val localeUk = Locale.UK.toString()
    private val localeCanada = Locale.CANADA.toString()

    @SuppressLint("SimpleDateFormat")
    private fun createLocaleFormat(): SimpleDateFormat {
        // On API 24 and up the first entry of the system locale list is used, otherwise the JVM
        // default; the string must match exact forms such as "en_US".
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Resources.getSystem().configuration.locales[0].toString()
        else Locale.getDefault().toString()
        return when (locale) {
            "zh_CN_#Hans" -> SimpleDateFormat("yyyy年M月d日", Locale.SIMPLIFIED_CHINESE)
            localeUs, localeUk, localeCanada -> SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            else -> SimpleDateFormat("yyyy-MM-dd")
        }
    }

    private fun formatByLocale(sourceDate: String, locale: String, context: Context): String {
        val formatOrigin = SimpleDateFormat("yyyy-MM-dd")
        return if (sourceDate == "Today")
            context.getString(R.string.browse_date_today)
        else if (sourceDate == "Long Time Ago")
            context.getString(R.string.browse_date_long_time_ago)
        else {
            var formatted: String? = null
            var parsedDate: Date? = null
            try {
                parsedDate = formatOrigin.parse(sourceDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val format: SimpleDateFormat
            // Any language other than "auto", "en" or "zh_CN" throws IllegalArgumentException;
            // "en" gives an abbreviated month name, a two-digit day and a four-digit year.
            when (locale) {
                "auto" -> format = createLocaleFormat()
                "en" -> format = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
                "zh_CN" -> format = SimpleDateFormat("yyyy年M月d日", Locale.SIMPLIFIED_CHINESE)
                else -> throw IllegalArgumentException("the locale \"$locale\" is invalid, please recheck!")
            }
            formatted = format.format(parsedDate)
            formatted
        }
    }

    fun getCurrentDate(): String {
        val timestamp = System.currentTimeMillis()
        // Locale.CHINA only sets locale symbols here; the pattern is all digits.
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timestamp))
    }

    fun formatMillis(timeMillis: Long?): String? {
        // Both null and 0 give null, so an epoch-zero time counts as unset.
        return if (timeMillis == null || timeMillis == 0L) null
        else SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(timeMillis)
    }

    fun formatSourceDate(sourceDate: String, context: Context): String {
        val language = AppKVs.getMultiKVs().language
        return DateFormatter.formatByLocale(sourceDate, language, context)
    }
}
