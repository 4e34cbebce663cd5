// Stand-in for the WebDAV client library (sardine-android's OkHttp client, served only outside
// Maven Central) that the code reaches as app.network.OkHttpDavClient: PROPFIND, PUT, GET, DELETE
// and MKCOL over the OkHttpClient the caller builds. Credentials go out as HTTP Basic: mode 0 sends
// them with every request, any other mode only in answer to a 401 challenge.
package app.network;

import androidx.annotation.Nullable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDavClient {
    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<d:propfind xmlns:d=\"DAV:\"><d:prop><d:displayname/><d:resourcetype/>"
            + "<d:getcontentlength/></d:prop></d:propfind>";

    private final OkHttpClient baseClient;
    private OkHttpClient client;

    public OkHttpDavClient(OkHttpClient client) {
        this.baseClient = client;
        this.client = client;
    }

    public void setCredentials(String username, String password, int mode) {
        final String credential = Credentials.basic(username, password, StandardCharsets.UTF_8);
        OkHttpClient.Builder builder = baseClient.newBuilder();
        if (mode == 0) {
            builder.addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder().header("Authorization", credential).build()));
        } else {
            builder.authenticator((route, response) -> {
                if (credential.equals(response.request().header("Authorization"))) {
                    return null; // these credentials were refused already
                }
                return response.request().newBuilder().header("Authorization", credential).build();
            });
        }
        client = builder.build();
    }

    /** Forgets the credentials. */
    public void reset() {
        client = baseClient;
    }

    public List<DavResource> list(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(PROPFIND_BODY,
                        MediaType.get("application/xml; charset=utf-8")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            check(response, "PROPFIND");
            ResponseBody body = response.body();
            return parseMultiStatus(body == null ? new byte[0] : body.bytes());
        }
    }

    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder().url(url).header("Depth", "0")
                .method("PROPFIND", RequestBody.create(PROPFIND_BODY,
                        MediaType.get("application/xml; charset=utf-8")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) {
                return false;
            }
            check(response, "PROPFIND");
            return true;
        }
    }

    @Nullable
    public InputStream get(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            check(response, "GET");
            ResponseBody body = response.body();
            return body == null ? null : new ByteArrayInputStream(body.bytes());
        }
    }

    public void put(String url, byte[] data, String contentType) throws IOException {
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(data, MediaType.parse(contentType))).build();
        execute(request, "PUT");
    }

    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null).build(), "MKCOL");
    }

    public void delete(String url) throws IOException {
        execute(new Request.Builder().url(url).delete().build(), "DELETE");
    }

    private void execute(Request request, String method) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            check(response, method);
        }
    }

    private static void check(Response response, String method) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException(method + " " + response.request().url() + " failed: "
                    + response.code() + " " + response.message());
        }
    }

    private static List<DavResource> parseMultiStatus(byte[] xml) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException("Malformed PROPFIND response", e);
        }
        NodeList responses = document.getElementsByTagNameNS(DAV, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = text(response, "href");
            if (href == null) {
                continue;
            }
            String path = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
            String displayName = text(response, "displayname");
            boolean directory = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
            String length = text(response, "getcontentlength");
            long contentLength = -1;
            if (length != null && !length.isEmpty()) {
                try {
                    contentLength = Long.parseLong(length.trim());
                } catch (NumberFormatException ignored) {
                    // no usable length: left at -1
                }
            }
            resources.add(new DavResource(path, displayName, directory, contentLength));
        }
        return resources;
    }

    @Nullable
    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, localName);
        if (nodes.getLength() == 0) {
            return null;
        }
        Node node = nodes.item(0);
        return node.getTextContent();
    }
}
