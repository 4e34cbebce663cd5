/*
 * Imports a GBK-encoded CSV whose first four lines are discarded and whose fifth line is the
 * header. Only rows with at least five columns are used. In each such row, column 2 is the account
 * name and column 3 the username. Every later column holds a key and a value joined by _@X@_,
 * where the key picks password, website or remark. Columns 0 and 1 are never read.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

class SeparatedFieldCsvImporter : LoginImporter<LoginAccount> {
    override fun parse(inputStream: InputStream): List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()
        val bufferReader = BufferedReader(InputStreamReader(inputStream, "gbk"))

        //跳过前4行
        for (it in 1..4) {
            // These reads run before the try, so the parser's first record is the fifth line.
            bufferReader.readLine()
        }

        var parser: CSVParser? = null
        try {
            //解析文件
            parser = CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(bufferReader)
            parser.records.forEach { record ->
                val size = record.size()
                // Rows shorter than five columns are skipped without building an account.
                if (size < 5) {
                    return@forEach
                }

                val loginAccount = LoginAccount()

                //索引位2的名称
                for (index in 2..(size - 1)) {
                    when (index) {
                        2 -> loginAccount.accountName = record.get(index)
                        3 -> loginAccount.userName = record.get(index)
                        else -> {
                            val value = record.get(index)
                            // Example: "password_@X@_abc" splits into ["password", "abc"] and sets
                            // the password to abc. "url_@X@_a_@X@_b" gives three parts, so the
                            // size check below skips that column.
                            val keyValuePair = value.split("_@X@_")
                            if (keyValuePair.size != 2) {
                                continue
                            }

                            // Keys are compared in lowercase; unknown keys are ignored, and a
                            // repeated key overwrites the earlier value.
                            when (keyValuePair[0].lowercase(Locale.getDefault())) {
                                "pass", "密码", "password", "pwd" -> loginAccount.password = keyValuePair[1]
                                "url", "网址", "网站", "链接", "website" -> loginAccount.website = ImportUtils.normalizeUrl(keyValuePair[1])
                                "备注", "remark" -> loginAccount.remark = keyValuePair[1]
                            }
                        }

                    }
                }

                if (loginAccount.isComplete()) {
                    loginAccounts.add(loginAccount)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
            return loginAccounts
        } finally {
            parser?.close()
            bufferReader.close()
        }

        return loginAccounts
    }

}
