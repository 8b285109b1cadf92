/*
 * Stand-in for the app's content server (WEBSERVICE_URL), which cannot be had here: a small HTTP
 * server on this machine. Every answer is computed from the catalogue in stubs/server/catalogue.json,
 * the files in stubs/server/files and the request. Run it alone with
 *   java -cp target/test-classes:<gson jar> standin.ContentServer [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer {

    public static final int DEFAULT_PORT = 8089;
    private static final File HOME = new File(System.getProperty("contentserver.home", "stubs/server"));
    private static final String FILE_PREFIX = "files/";

    private final HttpServer server;
    private final JsonObject catalogue;
    /** imei_number -> user_device_id of the devices that registered. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();

    public ContentServer(int port) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(HOME, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/listMagnets")) {
                sendJson(exchange, listMagnets(base));
            } else if (path.equals("/api/getMagnetById/")) {
                sendJson(exchange, getMagnetById(base, query(exchange.getRequestURI().getRawQuery()).get("p_id")));
            } else if (path.equals("/postUserDeviceDetails") && exchange.getRequestMethod().equals("POST")) {
                sendJson(exchange, postUserDeviceDetails(query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))));
            } else if (path.startsWith("/" + FILE_PREFIX) && file(path.substring(1)).isFile()) {
                File file = file(path.substring(1));
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject listMagnets(String base) {
        JsonArray categories = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray magnets = new JsonArray();
            long realMagnetsSize = 0;
            for (JsonElement id : category.getAsJsonArray("magnets")) {
                JsonObject item = magnetItem(base, id.getAsString(), category.get("p_category").getAsString());
                realMagnetsSize += file(magnet(id.getAsString()).getAsJsonObject("details").get("p_real_magnet").getAsString()).length();
                magnets.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("p_category", category.get("p_category").getAsString());
            answer.addProperty("p_cat_image", base + category.get("p_cat_image").getAsString());
            answer.addProperty("size_real_magnet", String.valueOf(realMagnetsSize));
            answer.add("Magnets", magnets);
            categories.add(answer);
        }
        JsonObject answer = status("Success", "Catalogue of " + categories.size() + " categories");
        answer.add("Magnets_question", catalogue.getAsJsonArray("questions"));
        answer.add("category", categories);
        return answer;
    }

    private JsonObject getMagnetById(String base, String id) {
        JsonObject magnet = id == null ? null : magnet(id);
        if (magnet == null) {
            return status("Failed", "No magnet with id " + id);
        }
        JsonObject answer = status("Success", "Magnet " + id);
        JsonArray details = new JsonArray();
        details.add(magnetItem(base, id, categoryOf(id)));
        answer.add("Magnet_Details", details);
        long filesize = 0;
        for (String list : new String[]{"Magnet_Objects", "Magnet_WTC", "Animation_Details", "Animation_Points",
                "Animation_AudioVideo", "Story_Gifts"}) {
            JsonArray records = new JsonArray();
            String lastGift = null;
            for (JsonElement element : magnet.getAsJsonArray(list)) {
                JsonObject record = absolute(base, element.getAsJsonObject());
                record.addProperty("p_id", id);
                records.add(record);
                JsonObject source = element.getAsJsonObject();
                // the sizes of the files that the download service fetches for this magnet
                if (list.equals("Magnet_Objects")) {
                    filesize += file(source.get("p_img").getAsString()).length();
                } else if (list.equals("Magnet_WTC")) {
                    filesize += file(source.get("p_wtc_img").getAsString()).length();
                } else if (list.equals("Animation_AudioVideo")) {
                    filesize += file(source.get("audio_video").getAsString()).length();
                } else if (list.equals("Animation_Details") && source.get("catch_me").getAsString().equals("1")) {
                    String gift = source.get("pg_gift_image").getAsString();
                    if (!gift.equalsIgnoreCase(lastGift)) {
                        filesize += file(gift).length();
                        lastGift = gift;
                    }
                }
            }
            answer.add(list, records);
        }
        answer.addProperty("filesize", filesize);
        return answer;
    }

    private JsonObject postUserDeviceDetails(Map<String, String> form) {
        String deviceId = form.get("user_device_id");
        String imei = form.get("imei_number");
        if (deviceId == null || deviceId.isEmpty() || imei == null || imei.isEmpty()) {
            return status("Failed", "user_device_id and imei_number are required");
        }
        boolean known = devices.containsKey(imei);
        devices.put(imei, deviceId);
        return status("Success", known ? "Device updated" : "Device registered");
    }

    private JsonObject magnetItem(String base, String id, String category) {
        JsonObject item = absolute(base, magnet(id).getAsJsonObject("details"));
        item.addProperty("p_id", id);
        item.addProperty("p_category", category);
        item.addProperty("p_magnetsdpath", "");
        item.addProperty("p_real_magnetSdPath", "");
        return item;
    }

    private String categoryOf(String id) {
        for (JsonElement element : catalogue.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.getAsJsonArray("magnets").contains(new JsonPrimitive(id))) {
                return category.get("p_category").getAsString();
            }
        }
        return "";
    }

    private JsonObject magnet(String id) {
        JsonElement magnet = catalogue.getAsJsonObject("magnets").get(id);
        return magnet == null ? null : magnet.getAsJsonObject();
    }

    /** A copy in which every reference to a served file is a full URL. */
    private static JsonObject absolute(String base, JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
            String value = entry.getValue().getAsString();
            copy.addProperty(entry.getKey(), value.startsWith(FILE_PREFIX) ? base + value : value);
        }
        return copy;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", status);
        answer.addProperty("Message", message);
        return answer;
    }

    static File file(String relativePath) {
        return new File(HOME, relativePath.replace("..", ""));
    }

    static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".m4a") ? "audio/mp4"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    static Map<String, String> query(String text) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static void sendJson(HttpExchange exchange, JsonElement answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Content server stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
