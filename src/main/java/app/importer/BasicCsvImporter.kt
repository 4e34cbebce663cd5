/*
 * Turns a comma-separated export into LoginAccount entries. The first line is taken as the header,
 * and each row's name, url, username and password columns are read by those header names. Rows
 * that fail isComplete are dropped. Any exception ends the import early with the rows already
 * kept, and the parser and reader are closed in every case.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

class BasicCsvImporter : LoginImporter<LoginAccount> {
    override fun parse(inputStream: InputStream): List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()
        var parser: CSVParser? = null
        val bufferReader = BufferedReader(InputStreamReader(inputStream))

        try {
            // A lookup by a header name that the file lacks throws, which ends the import with
            // whatever was already collected.
            parser = CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(bufferReader)
            parser.records.forEach { record ->
                val loginAccount = LoginAccount()

                loginAccount.accountName = record["name"]
                loginAccount.website = ImportUtils.normalizeUrl(record["url"])
                loginAccount.userName = record["username"]
                loginAccount.password = record["password"]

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
