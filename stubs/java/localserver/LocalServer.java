// Stand-in for the company's servers (content storage, activation, tickets, horoscope feed): one small
// local HTTP server on the loopback. It serves the files of a content folder (index.json, media, data.zip,
// the feed XML), answers the activation POST and keeps the tickets it is sent. Tests start it in-process;
// from the command line: java localserver.LocalServer <content folder> [port, default 8769].
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LocalServer {

    /** How many distinct devices one metaId may be activated on. */
    public static int deviceLimit = 3;

    private static final String[] TICKET_FIELDS = {"user_name", "message", "email_or_phone", "city", "target_email"};

    private static final Gson GSON = new Gson();

    private final File contentFolder;
    private final HttpServer server;
    // Handlers run one at a time on the server's own thread, so this needs no lock.
    private final Map<String, Set<String>> devicesById = new HashMap<>();

    /** The app's ModelRequestMessageActivation; a field it leaves out stays empty, as in the app. */
    static class Activation {
        String metaId = "";
        String deviceId = "";
    }

    /** The app's ResponseMessage and TicketAPIResponse, which have the same fields. */
    static class Reply {
        boolean success;
        String message;
        int mess_id;

        Reply(boolean success, String message, int messId) {
            this.success = success;
            this.message = message;
            this.mess_id = messId;
        }
    }

    private LocalServer(File contentFolder, int port) throws IOException {
        this.contentFolder = contentFolder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving contentFolder on the loopback; port 0 takes a free port. */
    public static LocalServer start(File contentFolder, int port) throws IOException {
        LocalServer localServer = new LocalServer(contentFolder, port);
        localServer.server.start();
        return localServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("/activate")) {
            reply(exchange, activate(readForm(exchange)));
        } else if (method.equals("POST") && path.equals("/project/elvofen/ticket/post/")) {
            reply(exchange, ticket(readForm(exchange)));
        } else if (method.equals("GET")) {
            sendFile(exchange, new File(contentFolder, path).getCanonicalFile());
        } else {
            exchange.sendResponseHeaders(405, -1);
        }
        exchange.close();
    }

    /** The url-encoded form of the request body, or null when it does not decode. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return form;
    }

    private Reply activate(Map<String, String> form) throws IOException {
        Activation request;
        try {
            request = form == null ? null : GSON.fromJson(form.get("data"), Activation.class);
        } catch (JsonParseException e) {
            request = null;
        }
        if (request == null)
            return new Reply(false, "Activation request does not parse.", 421);
        if (!hasContent(request.metaId))
            return new Reply(false, "No content for id " + request.metaId + ".", 404);

        Set<String> devices = devicesById.computeIfAbsent(request.metaId, id -> new HashSet<>());
        if (!devices.contains(request.deviceId) && devices.size() >= deviceLimit) {
            // The app shows the part between the first and the second '.'.
            return new Reply(false, "Activation limit exceeded. Id " + request.metaId + " has reached its device limit of "
                    + deviceLimit + ". Ask the seller.", 406);
        }
        devices.add(request.deviceId);
        return new Reply(true, "Activated", 0);
    }

    /**
     * Whether some index.json in the content folder lies in a folder whose name gives metaId by the app's
     * getIdFromQR rule: "id" removed, then the part before the first '_' ("id0000000042_a" gives "0000000042").
     */
    private boolean hasContent(String metaId) throws IOException {
        try (Stream<Path> files = Files.walk(contentFolder.toPath())) {
            return files.anyMatch(file -> file.getFileName().toString().equals("index.json")
                    && file.getParent().getFileName().toString().replace("id", "").split("_")[0].equals(metaId));
        }
    }

    private Reply ticket(Map<String, String> form) throws IOException {
        if (form == null)
            return new Reply(false, "Form does not parse", 421);
        for (String field : TICKET_FIELDS) {
            String value = form.get(field);
            if (value == null || value.isBlank())
                return new Reply(false, "Field " + field + " is required", 1);
        }
        // One ticket a line, as the JSON of its form.
        Files.writeString(new File(contentFolder, "tickets.txt").toPath(), GSON.toJson(form) + "\n", UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return new Reply(true, "Ticket accepted", 0);
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.toPath().startsWith(contentFolder.toPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void reply(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = GSON.toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LocalServer localServer = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8769);
        System.out.println("Serving " + localServer.contentFolder + " on http://127.0.0.1:" + localServer.port() + "/");
    }
}
