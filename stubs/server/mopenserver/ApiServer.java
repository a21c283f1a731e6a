/*
 * Stand-in for the app's back-end server, which cannot be had. A small HTTP server (the JDK's, with
 * Gson for JSON) that checks the app's request signature, stores feedback, answers hot apps and
 * update checks from its data files, and serves the FAQ page, icons and the update file.
 */
package mopenserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's API. Run: {@code java -cp target/classes:GSON_JAR mopenserver.ApiServer [port]
 * [dataDir] [storeDir]} (defaults 8765, stubs/server/data, target/server-store).
 *
 * <p>Endpoints: POST /feedback, /hotapps, /update; GET /icons/NAME, /files/NAME (all signed), and
 * GET /faq.html, /track/PKG (unsigned, opened by a web view).
 */
public final class ApiServer {
    private static final String PACKAGE = "com.miralor.mopen.app";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File dataDir;
    private final File storeDir;

    private ApiServer(File dataDir, File storeDir) {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File storeDir = new File(args.length > 2 ? args[2] : "target/server-store");
        HttpServer server = start(port, dataDir, storeDir);
        System.out.println("ApiServer listening on port " + server.getAddress().getPort()
                + ", data " + dataDir.getAbsolutePath() + ", store " + storeDir.getAbsolutePath());
    }

    /**
     * Starts a server on all interfaces of this machine; port 0 picks a free one. Stop it with
     * {@code stop(0)}.
     */
    public static HttpServer start(int port, File dataDir, File storeDir) throws IOException {
        final ApiServer api = new ApiServer(dataDir, storeDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, JSON_TYPE, "{\"error_code\":500}".getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/faq.html")) {
            sendFile(exchange, new File(dataDir, "faq.html"), "text/html; charset=utf-8");
            return;
        }
        if (path.matches("/track/[A-Za-z0-9_.]+")) {
            exchange.getResponseHeaders().set("Location",
                    "market://details?id=" + path.substring("/track/".length()));
            send(exchange, 302, null, new byte[0]);
            return;
        }
        boolean known = path.equals("/feedback") || path.equals("/hotapps") || path.equals("/update")
                || path.startsWith("/icons/") || path.startsWith("/files/");
        if (!known) {
            send(exchange, 404, JSON_TYPE, "{\"error_code\":404}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Integer vcode = checkSignature(query);
        if (vcode == null) {
            sendJson(exchange, error(403, null));
            return;
        }
        if (path.startsWith("/icons/")) {
            sendFile(exchange, child("icons", path.substring("/icons/".length())), "image/png");
        } else if (path.startsWith("/files/")) {
            sendFile(exchange, child("files", path.substring("/files/".length())),
                    "application/vnd.android.package-archive");
        } else if (path.equals("/update")) {
            sendJson(exchange, update(vcode, host(exchange)));
        } else {
            JsonElement body;
            try {
                body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (JsonParseException e) {
                sendJson(exchange, error(1, e.getMessage()));
                return;
            }
            if (!body.isJsonObject()) {
                sendJson(exchange, error(1, "body is not a JSON object"));
            } else if (path.equals("/feedback")) {
                sendJson(exchange, feedback(body.getAsJsonObject()));
            } else {
                sendJson(exchange, hotApps(body.getAsJsonObject(), host(exchange)));
            }
        }
    }

    /**
     * Recomputes the app's signature from the query's imsi, timestamp and vcode.
     *
     * @return the signed vcode, or null when the signature is missing or wrong
     */
    static Integer checkSignature(Map<String, String> query) {
        String timestamp = query.get("timestamp");
        String signature = query.get("signature");
        int vcode;
        try {
            vcode = Integer.parseInt(query.get("vcode"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (timestamp == null || signature == null) {
            return null;
        }
        String imsi = query.containsKey("imsi") ? query.get("imsi") : "";
        String key = hmacHex(PACKAGE, PACKAGE + vcode);
        String expected = hex(digest("SHA-256",
                hmacHex(key, imsi + timestamp + vcode).getBytes(StandardCharsets.UTF_8)));
        return expected.equals(signature) ? vcode : null;
    }

    private JsonObject feedback(JsonObject body) throws IOException {
        JsonElement content = body.get("content");
        if (!isString(content) || content.getAsString().trim().isEmpty()) {
            return error(1, "content is required");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject line = new JsonObject();
        line.addProperty("received", format.format(new Date()));
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            line.add(entry.getKey(), entry.getValue());
        }
        synchronized (ApiServer.class) {
            storeDir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(storeDir, "feedback.jsonl"), true)) {
                out.write((GSON.toJson(line) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return error(0, null);
    }

    /**
     * Lists the entries of hotapps.json under the body's position, leaving out the body's pkgs and
     * stopping at its size.
     */
    private JsonObject hotApps(JsonObject body, String host) throws IOException {
        if (!isNumber(body.get("position"))
                || (body.has("size") && !isNumber(body.get("size")))
                || (body.has("pkgs") && !body.get("pkgs").isJsonArray())) {
            return error(1, "position, size or pkgs is malformed");
        }
        int position = body.get("position").getAsInt();
        int size = body.has("size") ? body.get("size").getAsInt() : Integer.MAX_VALUE;
        JsonArray pkgs = body.has("pkgs") ? body.getAsJsonArray("pkgs") : new JsonArray();
        JsonObject all = readJson("hotapps.json");
        JsonArray list = new JsonArray();
        JsonElement entries = all.get(String.valueOf(position));
        if (entries != null && entries.isJsonArray()) {
            for (JsonElement item : entries.getAsJsonArray()) {
                JsonObject app = item.getAsJsonObject().deepCopy();
                if (list.size() >= size) {
                    break;
                } else if (pkgs.contains(app.get("package_name"))) {
                    continue;
                }
                app.addProperty("icon_link", "http://" + host + "/icons/" + app.remove("icon").getAsString());
                app.addProperty("tracking_link", "http://" + host + "/track/" + app.get("package_name").getAsString());
                list.add(app);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject result = error(0, null);
        result.add("data", data);
        return result;
    }

    /**
     * Offers update.json's version when it is newer than the caller's; size and md5 come from the
     * apk file unless the data gives them.
     */
    private JsonObject update(int vcode, String host) throws IOException {
        JsonObject info = readJson("update.json");
        JsonObject result = error(0, null);
        if (info.get("vcode").getAsInt() <= vcode) {
            result.add("data", JsonNull.INSTANCE);
            return result;
        }
        File apk = child("files", info.get("apk").getAsString());
        JsonObject data = new JsonObject();
        for (String key : new String[] {"vcode", "vname", "note", "force", "silent"}) {
            data.add(key, info.get(key));
        }
        data.add("size", info.has("size") ? info.get("size") : new JsonPrimitive(apk.length()));
        data.add("md5", info.has("md5") ? info.get("md5")
                : new JsonPrimitive(hex(digest("MD5", Files.readAllBytes(apk.toPath())))));
        data.addProperty("url", "http://" + host + "/files/" + apk.getName());
        result.add("data", data);
        return result;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("error_code", code);
        if (msg != null) {
            result.addProperty("msg", msg);
        }
        return result;
    }

    private static boolean isString(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    private static boolean isNumber(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber();
    }

    private JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * A file directly inside dataDir/folder; a name that would leave it yields a missing file.
     */
    private File child(String folder, String name) {
        File dir = new File(dataDir, folder);
        File file = new File(dir, name);
        return dir.equals(file.getParentFile()) && !name.startsWith(".") ? file : new File(dir, "-");
    }

    /**
     * The host and port the client reached, for links back to this server.
     */
    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            InetSocketAddress local = exchange.getLocalAddress();
            host = local.getHostString() + ":" + local.getPort();
        }
        return host;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                query.put(name, value);
            }
        }
        return query;
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, JSON_TYPE, "{\"error_code\":404}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void sendJson(HttpExchange exchange, JsonObject result) throws IOException {
        int status = result.get("error_code").getAsInt() == 403 ? 403 : 200;
        send(exchange, status, JSON_TYPE, GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Lower-case hex of HMAC-SHA512 over the UTF-8 key and message.
     */
    private static String hmacHex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            return hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
