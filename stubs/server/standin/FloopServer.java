/*
 * Stand-in for the SDK's ad and analytics server (the host given to
 * FloopSDKManager.startWithAppKey), which cannot be had here: a plain HTTP server on this machine.
 * It answers the paths the SDK calls with the shapes the SDK reads, computed from the apps in
 * stubs/server/floop.json and the request, and keeps what the SDK posts in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FloopServer {

    public static final int DEFAULT_PORT = 8090;
    private static final Pattern APP_PATH = Pattern.compile(
            "/api/(?:_sdk/videoAd/([^/]+)/(settings|videoUrl)|apps/([^/]+)/(crossPromotionGroups/Android|videoGalleries|videoAdsPostPlay)/(.*))/?");
    private static final Pattern ANALYTICS_PATH = Pattern.compile("/api/(analyticsEvents|analyticsSessions|analyticsClients)/([^/]+)/");

    private final HttpServer server;
    private final JsonObject apps;
    /** uid -> app key of the clients that synced. */
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    /** What the SDK posted, as "analyticsEvents <uid> <body>" and so on, oldest first. */
    public final List<String> posts = new CopyOnWriteArrayList<>();

    public FloopServer(int port) throws IOException {
        File home = new File(System.getProperty("contentserver.home", "stubs/server"));
        apps = JsonParser.parseString(new String(Files.readAllBytes(new File(home, "floop.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("apps");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher app = APP_PATH.matcher(path);
            Matcher analytics = ANALYTICS_PATH.matcher(path);
            if (path.equals("/api/syncClient/")) {
                syncClient(exchange);
            } else if (analytics.matches() && clients.containsKey(analytics.group(2))) {
                posts.add(analytics.group(1) + " " + analytics.group(2) + " "
                        + new String(ContentServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "received");
                ContentServer.sendJson(exchange, answer);
            } else if (app.matches() && app.group(1) != null && appById(app.group(1)) != null) {
                videoAd(exchange, appById(app.group(1)), app.group(2));
            } else if (app.matches() && app.group(3) != null && appById(app.group(3)) != null) {
                feature(exchange, appById(app.group(3)), app.group(4), app.group(5));
            } else if (path.startsWith("/files/") && ContentServer.file(path.substring(1)).isFile()) {
                File file = ContentServer.file(path.substring(1));
                ContentServer.send(exchange, 200, ContentServer.contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** Known keys get the publisher, app and client records; a client keeps its uid. */
    private void syncClient(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(ContentServer.readAll(exchange.getRequestBody()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("client");
        String appKey = request.has("appKey") ? request.get("appKey").getAsString() : "";
        if (!apps.has(appKey)) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "unknown app key");
            ContentServer.send(exchange, 447, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject app = apps.getAsJsonObject(appKey);
        String uid = exchange.getRequestHeaders().getFirst("FP-ClientID");
        if (uid == null || !appKey.equals(clients.get(uid))) {
            uid = UUID.randomUUID().toString();
        }
        clients.put(uid, appKey);

        JsonObject publisher = new JsonObject();
        publisher.add("services", app.get("services"));
        JsonObject appRecord = new JsonObject();
        for (String key : new String[]{"name", "analytics_block", "useParentalGate"}) {
            appRecord.add(key, app.get(key));
        }
        JsonObject apiClient = new JsonObject();
        apiClient.addProperty("uid", uid);
        apiClient.add("appID", app.get("appID"));
        JsonArray answer = new JsonArray();
        answer.add(pair("/publishers", publisher));
        answer.add(pair("/apps", appRecord));
        answer.add(pair("/apiClients", apiClient));
        ContentServer.sendJson(exchange, answer);
    }

    /** The ad settings, or the next ad of the app's list after the counter the SDK sends. */
    private void videoAd(HttpExchange exchange, JsonObject app, String what) throws IOException {
        JsonObject settings = app.getAsJsonObject("videoAd");
        JsonArray ads = app.getAsJsonArray("ads");
        if (!app.getAsJsonArray("services").contains(JsonParser.parseString("videoAdPublisher")) || ads.size() == 0) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        JsonObject answer = new JsonObject();
        if (what.equals("settings")) {
            answer.add("app_id", app.get("appID"));
            for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
                answer.add(entry.getKey(), entry.getValue());
            }
        } else {
            String counterText = ContentServer.query(exchange.getRequestURI().getRawQuery()).get("counter");
            int counter = counterText == null ? 0 : Integer.parseInt(counterText);
            JsonObject ad = ads.get(counter % ads.size()).getAsJsonObject();
            answer.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + ad.get("file").getAsString());
            answer.addProperty("counter", String.valueOf(counter + 1));
            for (String key : new String[]{"selected_entity_uid", "source", "video_provider_id"}) {
                answer.add(key, ad.get(key));
            }
            if (ad.has("ab_testing")) {
                for (Map.Entry<String, JsonElement> entry : ad.getAsJsonObject("ab_testing").entrySet()) {
                    answer.add(entry.getKey(), entry.getValue());
                }
            }
        }
        ContentServer.sendJson(exchange, answer);
    }

    /** The launcher icons and the pages of cross promotion, the video galleries and post-play. */
    private void feature(HttpExchange exchange, JsonObject app, String feature, String rest) throws IOException {
        String[] parts = rest.isEmpty() ? new String[0] : rest.split("/");
        if (feature.equals("crossPromotionGroups/Android") && parts.length >= 1 && parts[0].equals("buttonIcon")) {
            icon(exchange, "files/xp_icon.png");
        } else if (feature.equals("crossPromotionGroups/Android") && parts.length >= 1 && parts[0].equals("view")) {
            String group = parts.length > 1 ? parts[1] : "";
            JsonObject groups = app.getAsJsonObject("crossPromotionGroups");
            page(exchange, groups.has(group) ? groups.get(group).getAsString() : null, "");
        } else if (feature.equals("videoGalleries") && parts.length == 3 && parts[0].equals("Android") && parts[1].equals("buttonIcon")
                && app.getAsJsonObject("videoGalleries").has(parts[2])) {
            icon(exchange, "files/gallery_icon.png");
        } else if (feature.equals("videoGalleries") && parts.length == 2 && parts[1].equals("view")) {
            JsonObject galleries = app.getAsJsonObject("videoGalleries");
            page(exchange, galleries.has(parts[0]) ? galleries.get(parts[0]).getAsString() : null, "");
        } else if (feature.equals("videoAdsPostPlay") && parts.length == 3 && parts[2].equals("view")) {
            page(exchange, "Play " + parts[1] + " now",
                    "<button onclick=\"FloopSDK.leftButtonClicked()\">Replay</button>"
                            + "<button onclick=\"FloopSDK.rightButtonTapped()\">Close</button>");
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void icon(HttpExchange exchange, String file) throws IOException {
        ContentServer.send(exchange, 200, "image/png", Files.readAllBytes(ContentServer.file(file).toPath()));
    }

    private static void page(HttpExchange exchange, String title, String buttons) throws IOException {
        if (title == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + buttons + "</body></html>";
        ContentServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject appById(String appID) {
        for (Map.Entry<String, JsonElement> entry : apps.entrySet()) {
            if (entry.getValue().getAsJsonObject().get("appID").getAsString().equals(appID)) {
                return entry.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray pair(String type, JsonObject record) {
        JsonArray pair = new JsonArray();
        pair.add(type);
        pair.add(record);
        return pair;
    }

    public static void main(String[] args) throws IOException {
        FloopServer server = new FloopServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("SDK server stand-in on " + server.host());
    }
}
