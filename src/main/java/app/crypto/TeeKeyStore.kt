/*
 * Keeps string values in an encrypted SharedPreferences file whose master key is AES-256-GCM, with
 * StrongBox backing requested. getOrCreateKey and saveKey both open the same file, primary_logs. A
 * value saved under a tag is what getOrCreateKey later returns for that tag, as long as it is 40
 * characters long.
 */
package app.crypto

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.cn.telbetec.denglu.util.PassUtils

import kotlin.jvm.JvmStatic

object TeeKeyStore {

    @JvmStatic
    fun openEncryptedPrefs(context: Context, fileName: String): SharedPreferences {
        val masterKey = MasterKey.Builder(context.applicationContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .setRequestStrongBoxBacked(true)
                .build()

        // Key names are encrypted with AES256_SIV and values with AES256_GCM, and every call
        // builds the master key and preferences again.
        return EncryptedSharedPreferences.create(
                context.applicationContext,
                fileName,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // 获取key 如果没有的话 生成key
    fun getOrCreateKey(context: Context, tag: String): String? {
        val secureSp = "primary_logs"
        try {
            val secureSharedPreferences = openEncryptedPrefs(context, secureSp)
            var randomKey = secureSharedPreferences.getString(tag, null)
            // A missing, empty or wrong-length value is replaced. For example, a 32-character
            // value stored by saveKey is overwritten here with PassUtils.randomString(40).
            if (TextUtils.isEmpty(randomKey) || randomKey?.length != 40) {
                val edit = secureSharedPreferences.edit()
                randomKey = PassUtils.randomString(40)
                edit.putString(tag, randomKey)
                edit.apply()
                edit.apply()
            }
            return randomKey
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // 保存key
    fun saveKey(context: Context, tag: String, randomKey: String): Boolean {
        val secureSp = "primary_logs"
        try {
            val secureSharedPreferences = openEncryptedPrefs(context, secureSp)
            val edit = secureSharedPreferences.edit()
            edit.putString(tag, randomKey)
            edit.apply()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
