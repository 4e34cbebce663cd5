/*
 * Imports a text export in which JSON entries are separated by marker lines of the form
 * ***a-b-c-d-e***. The whole stream is read, split on those markers, and each piece is handed to
 * parseEntry. parseEntry builds a LoginAccount from the title, location, notes and designated
 * fields, or returns null when the piece is not a usable entry. Every non-null result is kept; no
 * isComplete check is applied, and the location is stored without URL normalization.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import app.util.LogUtils
import java.io.InputStream
import java.util.Locale
import org.json.JSONObject

//1password7格式
class OnePassword7Importer : LoginImporter<LoginAccount> {
    private fun parseEntry(jsonStr: String): LoginAccount? {
        val loginAccount = LoginAccount()
        try {
            val entry = JSONObject(jsonStr)

            // title, secureContents and fields are required: if any one of them is missing, the
            // call throws and the entry is dropped.
            loginAccount.accountName = entry.getString("title")
            //如果有location, 则设置
            if (entry.has("location")) {
                loginAccount.website = entry.getString("location")
            }

            //解析secureContents
            val secureContents = entry.getJSONObject("secureContents")
            // When notesPlain is absent the remark is left empty.
            loginAccount.remark = secureContents.optString("notesPlain", "")

            val fields = secureContents.getJSONArray("fields")
            for (fieldIndex in 0 until fields.length()) {
                val field = fields.getJSONObject(fieldIndex)
                // Fields are matched on their lowercased designation. A field without one gives an
                // empty string and is ignored, and a later match overwrites an earlier one.
                when (field.optString("designation").lowercase(Locale.getDefault())) {
                    "account", "username", "用户名" -> loginAccount.userName = field.getString("value")
                    "pwd", "password", "密码", "userpwd" -> loginAccount.password = field.getString("value")
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.logErrorWithTag("import 1password7 error", e.message)
            return null
        }

        return loginAccount

    }

    override fun parse(inputStream: InputStream): List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()

        try {
            val content = ImportUtils.readText(inputStream) ?: return emptyList()
            //条目之间以 ***xxx-xxx-xxx-xxx-xxx*** 分隔
            val parser = Regex("\\*{3}.+?-.+?-.+?-.+?-.+?\\*{3}")
            // Text before the first marker and after the last also becomes a piece; if it is not
            // valid JSON, parseEntry returns null and only a log line records it.
            parser.split(content)
                    .forEach {
                        val loginAccount = parseEntry(it)
                        if (loginAccount != null) {
                            loginAccounts.add(loginAccount)
                        }
                        LogUtils.logInfo("读取结果" + (loginAccount != null))
                    }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return loginAccounts
    }
}
