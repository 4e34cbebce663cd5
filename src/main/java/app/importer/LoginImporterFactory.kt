/*
 * Maps an integer import source code to the importer for that format, creating a new instance on
 * each call. Codes 0 to 7 are known, and any other value throws IllegalArgumentException.
 */
package app.importer

import com.cn.telbetec.denglu.entity.LoginAccount

class LoginImporterFactory {
    companion object {
        fun create(importSource: Int): LoginImporter<LoginAccount> {
            return when (importSource) {
                0 -> BasicCsvImporter()
                1 -> SkipHeaderCsvImporter()
                2 -> SeparatedFieldCsvImporter()
                3 -> JsonKeyArrayImporter()
                4 -> ExtraCsvImporter()
                5 -> CsvPositionalImporter()
                6 -> OnePassword7Importer()
                7 -> LoginCsvImporter()
                else -> throw IllegalArgumentException("unknown LoginImportSource!")
            }
        }
    }
}
