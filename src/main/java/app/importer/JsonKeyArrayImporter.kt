/*
 * Reads the whole stream as one JSON object and turns each element of its "key" array into a
 * LoginAccount, using the account, password, name, url and note properties. Blank input gives an
 * empty list. An exception keeps the entries parsed before it and drops the rest.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import java.io.InputStream
import org.json.JSONObject

//"key"的数组中
class JsonKeyArrayImporter : LoginImporter<LoginAccount> {
    override fun parse(inputStream: InputStream): List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()

        try {
            val content = ImportUtils.readText(inputStream)
            if (content.isNullOrBlank()) {
                return loginAccounts
            }

            val jsonObject = JSONObject(content)
            val keys = jsonObject.getJSONArray("key")

            //account, url, password, name, note,
            for (index in 0..(keys.length() - 1)) {
                // An empty array gives the range 0..-1, so this body never runs.
                val key = keys.getJSONObject(index)
                val loginAccount = LoginAccount()
                // optString yields an empty string for absent properties, so missing fields never
                // become null.
                loginAccount.userName = key.optString("account")
                loginAccount.password = key.optString("password")
                loginAccount.accountName = key.optString("name")
                loginAccount.website = ImportUtils.normalizeUrl(key.optString("url"))
                loginAccount.remark = key.optString("note")

                if (loginAccount.isComplete()) {
                    loginAccounts.add(loginAccount)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return loginAccounts
    }
}
