/*
 * Header-based CSV import for files whose columns are read through the Login, Password, URL and
 * Notes headers. The account name is always taken from the first column by position, whatever its
 * header says. Rows failing isComplete are left out. On an exception the loop stops, the parser
 * and reader are closed, and the accounts gathered so far are returned.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

class LoginCsvImporter : LoginImporter<LoginAccount> {
    override fun parse(inputStream: InputStream):List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()
        var parser: CSVParser? = null
        val bufferReader = BufferedReader(InputStreamReader(inputStream))

        try {
            parser = CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(bufferReader)

            parser.records.forEach { record ->
                val loginAccount = LoginAccount()

                //"Name", "Login", "Password", "URL", "Notes"
                loginAccount.accountName = record.get(0)
                // Each header lookup throws if that header is absent, which ends the whole import
                // rather than skipping the row.
                loginAccount.userName = record["Login"]
                loginAccount.password = record["Password"]
                loginAccount.website = ImportUtils.normalizeUrl(record["URL"])
                loginAccount.remark = record["Notes"]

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
