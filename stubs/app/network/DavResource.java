// Stand-in for the WebDAV client library (sardine-android, served only outside Maven Central) that
// the code reaches as app.network.DavResource: one entry of a PROPFIND listing.
package app.network;

import androidx.annotation.Nullable;

public class DavResource {
    private final String path;
    private final String name;
    @Nullable private final String displayName;
    private final boolean directory;
    private final long contentLength;

    public DavResource(String path, @Nullable String displayName, boolean directory, long contentLength) {
        this.path = path;
        this.displayName = displayName;
        this.directory = directory;
        this.contentLength = contentLength;
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        this.name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** The decoded path of the resource on the server, as its href gives it. */
    public String getPath() {
        return path;
    }

    /** The last segment of the path. */
    public String getName() {
        return name;
    }

    /** The server's displayname property; null when it sent none. */
    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    public boolean isDirectory() {
        return directory;
    }

    /** getcontentlength; -1 when the server sent none (folders). */
    public long getContentLength() {
        return contentLength;
    }
}
