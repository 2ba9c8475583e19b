/*
 * Stand-in for the app's REST server (the endpoints of com.raldatix.webservice.Api) and for the
 * reverse geocoding web API that going live calls: a plain JDK program (com.sun.net.httpserver)
 * keeping users, tokens, codes, uploads, videos, ratings, contacts and notifications in memory.
 * Reference lists come from data.txt beside this file. Mail can't be sent: each mail is printed to
 * stdout as "OUTBOX to=<email> subject=<subject> code=<code>".
 * Start from the project root: java -cp target/classes backend.BackendServer  (-Dbackend.port=8089)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** One parsed request: path without the leading '/', all text fields, uploaded files. */
    static final class Req {
        String method;
        String path;
        String token;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
    }

    static final class Upload {
        final String name;
        final String type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }

    static final class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("backend.port", 8089);
        start(port);
        System.out.println("backend listening on http://127.0.0.1:" + port + "/");
        System.out.flush();
    }

    /** Starts a server with fresh state; stop it with stop(0). Port 0 picks a free port. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final Backend backend = new Backend("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        server.createContext("/", exchange -> {
            Res res;
            try {
                Req req = read(exchange);
                synchronized (backend) {
                    res = backend.handle(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = Backend.error(500, "Server error: " + e);
            }
            try {
                exchange.getResponseHeaders().set("Content-Type", res.type);
                exchange.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
                if (res.body.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(res.body);
                    }
                }
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /* ---------------- request parsing: query, JSON, form and multipart bodies ---------------- */

    static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        req.path = URLDecoder.decode(req.path.replace("+", "%2B"), "UTF-8");
        req.token = exchange.getRequestHeaders().getFirst("access-token");
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = readAll(in);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"), req);
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                Object parsed = new Json(text).value();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
                    Object v = e.getValue();
                    if (v != null) req.params.put((String) e.getKey(), v instanceof String ? (String) v : Json.write(v));
                }
            }
        }
        return req;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) into.put(key, value);
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    static void parseMultipart(byte[] body, String contentType, Req req) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + 4;
                int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                Matcher name = NAME.matcher(";" + headers);
                Matcher file = FILENAME.matcher(headers);
                if (name.find()) {
                    if (file.find()) {
                        Matcher t = PART_TYPE.matcher(headers);
                        req.files.put(name.group(1), new Upload(file.group(1),
                                t.find() ? t.group(1) : "application/octet-stream", data));
                    } else {
                        req.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /* ---------------- JSON: writer for maps/lists/strings/numbers, parser for request bodies ---------------- */

    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object o) {
            if (o instanceof Map || o instanceof Collection) {
                boolean map = o instanceof Map;
                String sep = "";
                sb.append(map ? '{' : '[');
                for (Object item : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                    sb.append(sep);
                    sep = ",";
                    if (map) {
                        write(sb, String.valueOf(((Map.Entry<?, ?>) item).getKey()));
                        sb.append(':');
                        item = ((Map.Entry<?, ?>) item).getValue();
                    }
                    write(sb, item);
                }
                sb.append(map ? '}' : ']');
            } else if (o == null || o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                sb.append('"');
                for (char c : o.toString().toCharArray()) {
                    int esc = "\"\\\n\r\t".indexOf(c);
                    if (esc >= 0) sb.append('\\').append("\"\\nrt".charAt(esc));
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }

        /** Parses a value; numbers and booleans are kept as their text. */
        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                i++;
                skip();
                if (s.charAt(i) == close) i++;
                else do {
                    if (c == '{') {
                        String key = (String) value();
                        skip();
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("JSON: ':' expected at " + (i - 1));
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                    skip();
                } while (s.charAt(i++) != close);
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch != '\\') {
                        sb.append(ch);
                    } else if (s.charAt(++i) == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        int k = "nrtbf".indexOf(s.charAt(i));
                        sb.append(k < 0 ? s.charAt(i) : "\n\r\t\b\f".charAt(k));
                    }
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return word.equals("null") ? null : word;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    /* ---------------- generated placeholder media for saved videos ---------------- */

    /** A minimal MP4 container (ftyp + moov/mvhd, no tracks) standing in for a recorded broadcast. */
    static byte[] placeholderMp4() {
        java.nio.ByteBuffer mvhd = java.nio.ByteBuffer.allocate(100); // version/flags, times, timescale, duration...
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x00010000).putShort((short) 0x0100);
        mvhd.position(36);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) mvhd.putInt(m); // matrix
        mvhd.position(96);
        mvhd.putInt(1);                                                 // next track id
        return concat(box("ftyp", concat("isom".getBytes(), int32(0x200), "isomiso2mp41".getBytes())),
                box("moov", box("mvhd", mvhd.array())));
    }

    /** A small solid grey PNG (thumbnail of a saved video). */
    static byte[] placeholderPng() {
        int w = 64;
        int h = 36;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) java.util.Arrays.fill(raw, y * (1 + w * 3) + 1, (y + 1) * (1 + w * 3), (byte) 0x80);
        java.util.zip.Deflater deflater = new java.util.zip.Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        return concat(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
                chunk("IHDR", concat(int32(w), int32(h), new byte[]{8, 2, 0, 0, 0})), chunk("IDAT", idat), chunk("IEND", new byte[0]));
    }

    private static byte[] box(String type, byte[] payload) {
        return concat(int32(payload.length + 8), type.getBytes(StandardCharsets.ISO_8859_1), payload);
    }

    private static byte[] chunk(String type, byte[] payload) {
        byte[] typed = concat(type.getBytes(StandardCharsets.ISO_8859_1), payload);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(typed);
        return concat(int32(payload.length), typed, int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
