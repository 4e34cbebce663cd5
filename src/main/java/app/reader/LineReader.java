package app.reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines of text from an {@code InputStream}. Lines are terminated by {@code '\n'} or
 * {@code "\r\n"}.
 */
class LineReader implements Closeable {
    /**
     * Bytes read from the input stream but not yet returned as lines. Only valid up to {@code end}.
     * The next byte to be returned is at {@code pos}.
     */
    private byte[] buf;
    /**
     * Next byte to be returned from readLine.
     */
    private int pos;

    /**
     * Exclusive end of valid data in buf. It is set to -1 while an unterminated line is being
     * gathered, so if the next fill throws, isEnd() reports true.
     */
    private int end;   // exclusive
    private final InputStream stream;
    private final Charset charset;

    /**
     * Constructs a new {@code LineReader} with the specified capacity.
     *
     * @param in       the {@code InputStream} to read data from.
     * @param capacity the capacity of the {@code LineReader}.
     * @param charset  the charset to use.
     * @throws NullPointerException     if {@code in} or {@code charset} is {@code null}.
     * @throws IllegalArgumentException if {@code capacity} is negative, or the charset is not supported.
     */
    public LineReader(InputStream in, int capacity, Charset charset) {
        if (in == null || charset == null) {
            throw null;
        }
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity <= 0");
        }
        // Only the single charset Charsets.SUPPORTED is accepted. Any other charset is rejected,
        // even one the platform supports.
        if (!(charset.equals(Charsets.SUPPORTED))) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = in;
        this.charset = charset;
        this.buf = new byte[capacity];
    }

    /**
     * Constructs a new {@code LineReader} with a default capacity.
     */
    public LineReader(InputStream in, Charset charset) {
        // The default buffer is 8192 bytes. Lines longer than the buffer still work, because
        // readLine gathers them across several fills.
        this(in, 8192, charset);
    }

    /**
     * Reads new input data into the buffer. Call only with synchronized(stream).
     */
    private void fillBuffer() throws IOException {
        // A read may return fewer bytes than buf.length. pos and end are reset only after a
        // successful read, so on EOF or an IOException the previous state (end == -1 mid-line)
        // stays.
        int result = stream.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * Returns true if the input ended in the middle of an unterminated line.
     */
    public boolean isEnd() {
        return end == -1;
    }

    /**
     * Closes the reader by closing the underlying {@code InputStream} and marking this
     * reader as closed.
     *
     * @throws IOException for errors when closing the underlying {@code InputStream}.
     */
    @Override
    public void close() throws IOException {
        synchronized (stream) {
            // A null buf marks the reader as closed. A second close() does nothing, so the stream
            // is closed only once.
            if (buf != null) {
                buf = null;
                stream.close();
            }
        }
    }

    /**
     * Returns the next line, without a trailing newline terminator.
     *
     * @return the next line from the input.
     * @throws IOException          if an error occurs while reading the input or if the reader is closed.
     * @throws java.io.EOFException if the end of the input is reached.
     */
    public String readLine() throws IOException {
        synchronized (stream) {
            // Checked under the same lock as close(), so buf cannot become null partway through a
            // read.
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if we are at the end of the buffered data.
            if (pos >= end) {
                fillBuffer();
            }
            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // A CR is dropped only when it sits right before the LF inside the current
                    // line. For example, bytes 'a','\r','\n' with pos 0 give i 2 and lineEnd 1, so
                    // the result is "a". A lone '\n' at pos gives an empty string.
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    // Skips past the LF so the next call starts on the following line.
                    pos = i + 1;
                    return res;
                }
            }

            // Let's anticipate up to 80 characters on top of those already read.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // This also removes a CR that ended the previous buffer when its LF began the
                    // next one. Only one trailing CR is removed, and the count > 0 check keeps an
                    // empty line from indexing -1.
                    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e); // Since we control the charset this will never happen.
                    }
                }
            };

            while (true) {
                // Copies the unterminated tail before fillBuffer overwrites buf from index 0.
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuffer throws EOFException or IOException.
                end = -1;
                fillBuffer();
                // Try to find LF in the buffered data and return the line if successful.
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // When the LF is the first byte of the new buffer, nothing more is
                        // appended.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }
}
