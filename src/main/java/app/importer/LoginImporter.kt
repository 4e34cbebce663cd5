/*
 * Contract shared by every importer: read one whole stream and return the parsed entries.
 */
package app.importer

import java.io.InputStream

interface LoginImporter<out T> {
    fun parse(inputStream: InputStream): List<T>
}
