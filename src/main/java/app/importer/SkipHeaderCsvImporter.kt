/*
 * Imports a CSV whose first line is not part of the table: that line is read and discarded, and
 * the next line becomes the header. Each row's title, url, username, password and remarks columns
 * fill a LoginAccount. Incomplete rows are skipped. An exception stops parsing and returns what
 * was gathered, after the parser and reader are closed.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

//第一行需要跳过
class SkipHeaderCsvImporter : LoginImporter<LoginAccount> {
    override fun parse(inputStream: InputStream): List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()
        var parser: CSVParser? = null
        val bufferReader = BufferedReader(InputStreamReader(inputStream))

        try {
            //跳过第一行
            bufferReader.readLine()
            // If any of the five headers is missing from the second line, its lookup throws, which
            // ends the import instead of skipping that row.
            parser = CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(bufferReader)
            parser.records.forEach { record ->
                val loginAccount = LoginAccount()

                loginAccount.accountName = record["title"]
                loginAccount.website = ImportUtils.normalizeUrl(record["url"])
                loginAccount.userName = record["username"]
                loginAccount.password = record["password"]
                loginAccount.remark = record["remarks"]

                if (loginAccount.isComplete()) {
                    loginAccounts.add(loginAccount)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            parser?.close()
            bufferReader.close()
        }

        return loginAccounts
    }
}
