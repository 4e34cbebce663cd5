/*
 * Feeds pasted text to the shared CSV importer by wrapping the string in a byte stream, while
 * parse keeps the stream form of LoginImporter.
 */
package com.cn.telbetec.denglu.function.dataimport

import app.importer.BasicCsvImporter
import app.importer.LoginImporter
import com.cn.telbetec.denglu.entity.LoginAccount
import java.io.InputStream

/** Pasted logins: CSV text with a header row of name, url, username and password. */
class ClipboardImportParser : LoginImporter<LoginAccount> {
    private val csv = BasicCsvImporter()

    override fun parse(inputStream: InputStream): List<LoginAccount> = csv.parse(inputStream)

    fun parseText(text: String, accounts: MutableList<LoginAccount>) {
        // byteInputStream encodes the text as UTF-8; parsed rows are appended, so entries already
        // in accounts are kept.
        accounts.addAll(parse(text.byteInputStream()))
    }
}
