/*
 * Stand-in for HockeyApp's crash upload server, which can't be had here: a loopback HTTP server
 * that takes multipart uploads at /api/2/apps/<appId>/crashes/upload, answers 201 and keeps what
 * it received. Point HockeyAppPlugin's "uploadServer" config key at address().
 */
package net.hockeyapp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashUploadServer {

    /** One upload: the app id from its path, and each form field's text and file name. */
    public static class Upload {
        public final String appId;
        public final Map<String, String> fields = new HashMap<String, String>();
        public final Map<String, String> fileNames = new HashMap<String, String>();

        Upload(String appId) {
            this.appId = appId;
        }
    }

    private static final Pattern UPLOAD_PATH = Pattern.compile("/api/2/apps/([^/]+)/crashes/upload");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    private final HttpServer mServer;
    private final BlockingQueue<Upload> mUploads = new LinkedBlockingQueue<Upload>();

    public CrashUploadServer() throws IOException {
        // Binds only the loopback address on a port the system picks, so only this machine can
        // reach it and the URL is known only from address() after construction, whereas the real
        // HockeyApp service is reached over the network at a fixed public host.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The next upload received, or null if none arrives within the timeout. */
    public Upload awaitUpload(long timeoutMillis) throws InterruptedException {
        return mUploads.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher path = UPLOAD_PATH.matcher(exchange.getRequestURI().getPath());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        byte[] body = readAll(exchange.getRequestBody());
        int status = 404;
        if (path.matches() && "POST".equals(exchange.getRequestMethod()) && boundaryAt >= 0) {
            mUploads.add(parse(path.group(1), body, contentType.substring(boundaryAt + "boundary=".length())));
            status = 201;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Splits a multipart/form-data body at each "--boundary" line into its named parts. */
    private static Upload parse(String appId, byte[] body, String boundary) {
        Upload upload = new Upload(appId);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary + "\r\n";
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = PART_NAME.matcher(part.substring(0, headerEnd));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            upload.fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            if (name.group(3) != null) {
                upload.fileNames.put(name.group(1), name.group(3));
            }
        }
        return upload;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
