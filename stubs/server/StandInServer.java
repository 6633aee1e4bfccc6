// Stand-in for the game's backend and the Gecko server: answers request paths from files of a data folder,
// and the Gecko check from the packages that folder holds.
package server;

import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        /** the request's headers (names as the client sent them, looked up case-insensitively with getFirst) */
        public final Headers headers;

        Request(String method, String path, String query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** written in a .json data file, stands for this server's address (url()) */
    public static final String SERVER_URL_MARK = "{{server_url}}";

    private static final String GECKO_CHECK_PATH = "/gecko/server/check";
    private static final String GECKO_PACKAGES = "gecko/packages";

    private final File dataDir;
    private final HttpServer httpServer;
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        httpServer.createContext("/", this::handle);
    }

    public static StandInServer start(File dataDir) throws IOException {
        StandInServer server = new StandInServer(dataDir);
        server.httpServer.start();
        ChannelConstants.GSDK_SERVER_URL = server.url();
        System.setProperty("gsdk.server.url", server.url());
        return server;
    }

    public void stop() {
        httpServer.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body,
                exchange.getRequestHeaders()));

        if (GECKO_CHECK_PATH.equals(path)) {
            byte[] answer = geckoCheck(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            return;
        }
        File file = findFile(path);
        if (file == null) {
            byte[] message = ("no data for " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json")) {
            content = new String(content, StandardCharsets.UTF_8).replace(SERVER_URL_MARK, url()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /**
     * the Gecko check: for each channel that the request's deployment lists with its local_version, the newest
     * package of the data folder (gecko/packages/<channel>-<version>.zip) when it is newer than that version
     */
    private String geckoCheck(String body) {
        JsonArray data = new JsonArray();
        File[] packages = new File(dataDir, GECKO_PACKAGES).listFiles();
        JsonObject deployment = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("deployment");
        for (Map.Entry<String, JsonElement> accessKey : deployment.entrySet()) {
            for (JsonElement element : accessKey.getValue().getAsJsonArray()) {
                JsonObject channelInfo = element.getAsJsonObject();
                String channel = channelInfo.get("channel").getAsString();
                int localVersion = channelInfo.get("local_version").getAsInt();
                int newest = localVersion;
                String newestName = null;
                Pattern name = Pattern.compile(Pattern.quote(channel) + "-(\\d+)\\.zip");
                for (File file : packages == null ? new File[0] : packages) {
                    Matcher matcher = name.matcher(file.getName());
                    if (matcher.matches() && Integer.parseInt(matcher.group(1)) > newest) {
                        newest = Integer.parseInt(matcher.group(1));
                        newestName = file.getName();
                    }
                }
                if (newestName != null) {
                    JsonObject fullPackage = new JsonObject();
                    fullPackage.addProperty("id", newest);
                    fullPackage.addProperty("url", "/" + GECKO_PACKAGES + "/" + newestName);
                    JsonObject update = new JsonObject();
                    update.addProperty("channel", channel);
                    update.addProperty("version", newest);
                    update.add("package", fullPackage);
                    update.add("patch", JsonNull.INSTANCE);
                    data.add(update);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add("data", data);
        return answer.toString();
    }

    private File findFile(String path) throws IOException {
        File json = new File(dataDir, path + ".json").getCanonicalFile();
        if (json.isFile() && json.getPath().startsWith(dataDir.getPath())) {
            return json;
        }
        File plain = new File(dataDir, path).getCanonicalFile();
        if (plain.isFile() && plain.getPath().startsWith(dataDir.getPath())) {
            return plain;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
