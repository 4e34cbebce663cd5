/*
 * Does the same header-based CSV import as the name, url, username and password layout, plus an
 * extra column whose text becomes the account remark. Each row is built fully and then kept only
 * if isComplete accepts it. An exception stops reading and returns the accounts kept so far, and
 * the parser and reader are always closed.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

//导入extra中的字段
class ExtraCsvImporter : LoginImporter<LoginAccount> {
    override fun parse(inputStream: InputStream): List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()
        var parser: CSVParser? = null
        val bufferReader = BufferedReader(InputStreamReader(inputStream))

        try {
            parser = CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(bufferReader)
            parser.records.forEach { record ->
                val loginAccount = LoginAccount()

                loginAccount.accountName = record["name"]
                loginAccount.website = ImportUtils.normalizeUrl(record["url"])
                loginAccount.userName = record["username"]
                loginAccount.password = record["password"]
                // The extra header must exist in the file, otherwise this lookup throws and
                // parsing stops.
                loginAccount.remark = record["extra"]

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
