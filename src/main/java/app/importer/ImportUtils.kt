/*
 * Shared helpers for the importers: normalizeUrl puts website text into one form before it is
 * stored, and readText loads a whole stream as UTF-8 text.
 */
package app.importer

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

object ImportUtils {
    //统一url格式: 转小写, 去掉空白, 没有协议时补上http://
    fun normalizeUrl(originUrl: String?): String? {
        if (originUrl.isNullOrEmpty()) {
            return originUrl
        }
        var url = originUrl.lowercase(Locale.getDefault())
        url = url.replace("\\s".toRegex(), "")
        return if (!(url.startsWith("https://") || url.startsWith("http://"))) {
            "http://$url"
        } else url
    }

    fun readText(inputStream: InputStream): String? {
        var bufferedReader: BufferedReader? = null
        try {
            bufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            val stringBuilder = StringBuilder()
            var s: String? = null

            // readLine drops line breaks, so the lines are joined with nothing between them; an
            // IOException yields null instead.
            while (bufferedReader.readLine().also { s = it } != null) {
                stringBuilder.append(s)
            }

            return stringBuilder.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            return null

        } finally {
            bufferedReader?.close()
        }
    }
}
