/*
 * Fixes the one charset callers in this package must use, so it is checked in one place.
 */
package app.reader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets the readers of this package accept. */
final class Charsets {
    /** LineReader reads single-byte US-ASCII lines only. */
    static final Charset SUPPORTED = StandardCharsets.US_ASCII;

    private Charsets() {
    }
}
