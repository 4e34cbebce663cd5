/*
 * Imports rows by column position instead of by header names: columns 0 to 4 give the account
 * name, remark, username, password and website, in that order. The first line is consumed as a
 * header only so that it is not read as data. Incomplete rows are skipped, and an exception
 * returns the rows gathered before it.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount
import app.util.LogUtils
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser

class CsvPositionalImporter : LoginImporter<LoginAccount> {
    override fun parse(inputStream: InputStream): List<LoginAccount> {
        val loginAccounts = mutableListOf<LoginAccount>()
        val bufferReader = BufferedReader(InputStreamReader(inputStream))
        var parser: CSVParser? = null
        try {
            parser = CSVFormat.DEFAULT.withFirstRecordAsHeader().parse(bufferReader)
            parser.records.forEach { record ->
                val loginAccount = LoginAccount()

                //0.姓名，1.备注，2用户名,3密码,4网址
                LogUtils.logDebug("is record contains: " + record.isMapped("title"))

                // A row with fewer than five values makes get throw here, which stops the whole
                // import rather than just skipping this row.
                loginAccount.accountName = record.get(0)
                loginAccount.remark = record.get(1)
                loginAccount.userName = record.get(2)
                loginAccount.password = record.get(3)
                loginAccount.website = ImportUtils.normalizeUrl(record.get(4))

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
