/*
 * Stand-in for the Aria processing host (the server that sends the terminal its commands and
 * answers its messages), bound to 127.0.0.1 on a free port; the terminal's connection settings
 * point at getUrl(). It answers the HTTP calls of WebServiceClient / MessageService /
 * AriaConnector (aria-web/message), FileDownloader (aria-web/getFile, aria-web/getSoftware with a
 * Range header), WebServiceClient.downloadStopList (aria-web/getStopList) and CertService
 * (aria-web/getCadCert). A run hands it the command batches to send, one batch per message
 * exchange, and the files to serve; it keeps every request it received. It holds the terminal's
 * files of stubs/aria/host/files (the printer fonts: copies of DejaVu Sans Mono under the names the
 * terminals ask for) and the forms package (forms/layouts.apk on the class path), and lists what it
 * serves in the file check it sends (checkFiles: CHECK_FILES with each file's hash), whose missing
 * files the terminal then downloads. It serves the terminal its init message names: a Tap2Phone
 * phone (its init names KEYS_ALG) checks files by SHA-256 and loads its forms as layoutsv2.apk,
 * other terminals check SHA-1 and load layouts.apk.
 */
package aria.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AriaHostStandIn implements AutoCloseable {

    /** One received call: its path, query parameters, headers asked for and body. */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final String range;
        public final String body;

        Request(String path, Map<String, String> query, String range, String body) {
            this.path = path;
            this.query = query;
            this.range = range;
            this.body = body;
        }

        /** The terminal messages of an aria-web/message call. */
        public JsonArray messages() {
            return JsonParser.parseString(body).getAsJsonArray();
        }
    }

    private final HttpServer server;
    private final Deque<JsonArray> batches = new ArrayDeque<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> stopLists = new HashMap<>();
    private Function<JsonArray, JsonArray> responder;
    private Function<String, String> certSigner;
    private byte[] forms;
    private boolean phone;

    public AriaHostStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/aria-web/message", this::message);
        server.createContext("/aria-web/getFile", this::getFile);
        server.createContext("/aria-web/getSoftware", this::getSoftware);
        server.createContext("/aria-web/getStopList", this::getStopList);
        server.createContext("/aria-web/getCadCert", this::getCadCert);
        File[] own = new File("stubs/aria/host/files").listFiles();
        for (File file : own == null ? new File[0] : own) {
            files.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        try (InputStream apk = AriaHostStandIn.class.getResourceAsStream("/forms/layouts.apk")) {
            forms = apk == null ? null : apk.readAllBytes();
        }
        server.start();
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://" + getHost() + ":" + getPort();
    }

    /** Queues the commands sent back on the next message exchange (a JSON array of commands). */
    public synchronized AriaHostStandIn reply(String commandsJson) {
        batches.add(JsonParser.parseString(commandsJson).getAsJsonArray());
        return this;
    }

    /** Commands computed from the terminal's messages, used once the queued batches are spent. */
    public synchronized AriaHostStandIn respondWith(Function<JsonArray, JsonArray> responder) {
        this.responder = responder;
        return this;
    }

    public synchronized AriaHostStandIn serveFile(String name, byte[] content) {
        files.put(name, content);
        return this;
    }

    /** Queues the file check: a CHECK_FILES command listing, when it is sent, every file served with its size and hash. */
    public synchronized AriaHostStandIn checkFiles(String commandId) {
        JsonObject details = new JsonObject();
        details.addProperty("CMD_ID", commandId);
        JsonObject command = new JsonObject();
        command.addProperty("CMD", "CHECK_FILES");
        command.add("DETAILS", details);
        JsonArray batch = new JsonArray();
        batch.add(command);
        batches.add(batch);
        return this;
    }

    /** The files served, the forms package under the name the terminal loads it by. */
    private Map<String, byte[]> served() {
        Map<String, byte[]> served = new HashMap<>(files);
        if (forms != null) {
            served.put(phone ? "layoutsv2.apk" : "layouts.apk", forms);
        }
        return served;
    }

    /** The files served, each with its size and hash. */
    private JsonArray fileList() throws NoSuchAlgorithmException {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, byte[]> file : served().entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("FILE_NAME", file.getKey());
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance(phone ? "SHA-256" : "SHA-1").digest(file.getValue())) {
                hash.append(String.format("%02X", b));
            }
            entry.addProperty("FILE_HASH", hash.toString());
            entry.addProperty("FILE_SIZE", String.valueOf(file.getValue().length));
            list.add(entry);
        }
        return list;
    }

    public synchronized AriaHostStandIn serveStopList(String supplier, String list, byte[] content) {
        stopLists.put(supplier + "/" + list, content);
        return this;
    }

    /** Signs a CSR (PEM) into the certificate chain answered by aria-web/getCadCert. */
    public synchronized AriaHostStandIn signCertificatesWith(Function<String, String> certSigner) {
        this.certSigner = certSigner;
        return this;
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> getRequests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request r : getRequests()) {
            if (r.path.equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private Request record(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            body = buf.toString(StandardCharsets.UTF_8.name());
        }
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.put(key, value);
            }
        }
        Request request = new Request(exchange.getRequestURI().getPath(), query,
                exchange.getRequestHeaders().getFirst("Range"), body);
        requests.add(request);
        return request;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void message(HttpExchange exchange) throws IOException {
        Request request = record(exchange);
        JsonArray commands;
        synchronized (this) {
            for (JsonElement message : request.messages()) {
                if (message.getAsJsonObject().has("CONF_HASH")) {
                    phone = message.getAsJsonObject().has("KEYS_ALG");
                }
            }
            commands = batches.poll();
            if (commands == null && responder != null) {
                commands = responder.apply(request.messages());
            }
            for (JsonElement command : commands == null ? new JsonArray() : commands) {
                if (command.getAsJsonObject().get("CMD").getAsString().equals("CHECK_FILES")) {
                    try {
                        command.getAsJsonObject().getAsJsonObject("DETAILS").add("FILES", fileList());
                    } catch (NoSuchAlgorithmException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("success", commands != null && commands.size() > 0);
        response.add("body", commands == null ? new JsonArray() : commands);
        sendJson(exchange, response);
    }

    private void getFile(HttpExchange exchange) throws IOException {
        Request request = record(exchange);
        byte[] content;
        synchronized (this) {
            content = served().get(request.query.get("name"));
        }
        if (content == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", content);
        }
    }

    /** "Range: bytes=N-" resumes a download at byte N. */
    private void getSoftware(HttpExchange exchange) throws IOException {
        Request request = record(exchange);
        byte[] content;
        synchronized (this) {
            content = files.get(request.query.get("file"));
        }
        if (content == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int from = 0;
        if (request.range != null && request.range.startsWith("bytes=")) {
            String start = request.range.substring(6, request.range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Integer.parseInt(start), content.length);
        }
        byte[] part = new byte[content.length - from];
        System.arraycopy(content, from, part, 0, part.length);
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        send(exchange, from > 0 ? 206 : 200, "application/octet-stream", part);
    }

    private void getStopList(HttpExchange exchange) throws IOException {
        Request request = record(exchange);
        byte[] content;
        synchronized (this) {
            content = stopLists.get(request.query.get("supplier") + "/" + request.query.get("list"));
        }
        if (content == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", content);
        }
    }

    private void getCadCert(HttpExchange exchange) throws IOException {
        Request request = record(exchange);
        Function<String, String> signer;
        synchronized (this) {
            signer = certSigner;
        }
        JsonObject response = new JsonObject();
        if (signer == null) {
            response.addProperty("success", false);
        } else {
            String csr = JsonParser.parseString(request.body).getAsJsonObject().get("csr").getAsString();
            JsonObject chain = JsonParser.parseString(signer.apply(csr)).getAsJsonObject();
            response.addProperty("success", true);
            response.add("body", chain);
        }
        sendJson(exchange, response);
    }
}
