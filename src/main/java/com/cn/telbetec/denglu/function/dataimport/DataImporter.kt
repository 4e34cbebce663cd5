/*
 * Maps an import type number to a reader and makes a new reader on every call.
 */
package com.cn.telbetec.denglu.function.dataimport

import app.importer.LoginImporter
import app.importer.LoginImporterFactory
import com.cn.telbetec.denglu.entity.LoginAccount

/**
 * The reader of each import type, the position in the import screen's list of sources
 * (R.array.login_import_sources): type 2 reads pasted text, every other type a file of that source.
 */
class DataImporter {
    /**
     * Example: type 2 returns a ClipboardImportParser; type 0 or 5 goes to
     * LoginImporterFactory.create with that number.
     */
    fun getParser(importType: Int): LoginImporter<LoginAccount> =
        if (importType == 2) ClipboardImportParser() else LoginImporterFactory.create(importType)
}
