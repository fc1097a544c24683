/*
 * Stand-in for the game's servers (sign-in, billing and game services, not rebuilt here): one plain
 * HTTP server on 127.0.0.1, port 18080. It serves
 *   /config                              the obterex config of a game (config-<game_id>.json beside this file)
 *   /client_api.php                      the passport (Passport)
 *   /alipay_sign_data/, /wechat_sign_data/, /payment/generate_channel_order/, /payment/fake_pay/
 *                                        orders (Payments)
 *   /sns/oauth2/access_token, /sns/userinfo   WeChat's sns API (WechatApi)
 *   /bi, /tga, /rum                      collectors: they keep every request they receive and print a line
 *                                        for each (/bi answers OK)
 *   /ts                                  time calibration: {"ts": <server millis>}
 * All state is in memory. Codes that would go out by SMS or e-mail are printed instead, one line each:
 * "code for <mobile or e-mail>: <code>". The static methods below let tests read back what the server
 * received and drive what a real service would do on its own (a WeChat user signing in).
 */
package com.obterex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public static method first asks home() for the copy of this class in the system class
 * loader, and when that is another copy, forward() calls the public method with the same name and
 * argument count there by reflection, so tests in any loader share one server and one state.
 * handle() strips one trailing slash from the path and sends /bi, /tga and /rum to collect()
 * before any form parsing. For other routes it merges the decoded query with the body's form or
 * JSON fields, and a body value wins on a shared name. Those routes are answered under LOCK, which
 * also guards reset() and the readers for tests, and any exception becomes a 500 with its text.
 * Configs are cached per numeric game id on first read, and knownConfigs() loads every
 * config-*.json it finds first, so a config put by a test replaces its file's and is the one
 * Payments sees.
 */
public final class StandInServer {

    /** Days, hours and months are counted in China's time, as the real services do. */
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    /** Guards all state: requests are answered one at a time. */
    static final Object LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService executor;
    private static long pinnedTime;

    static Passport passport = new Passport();
    static Payments payments = new Payments();
    static WechatApi wechat = new WechatApi();
    /** Game id -> its config (JSON text), read from the data file when first asked for. */
    private static final Map<String, String> configs = new HashMap<>();
    /** Collector name (bi, tga, rum) -> the requests it received, each as JSON text. */
    private static final Map<String, List<String>> received = new HashMap<>();

    private StandInServer() {
    }

    // ---------------------------------------------------------------------------------------------
    // Static API for the start and the tests. Robolectric loads the app's classes, and this one,
    // again in its sandbox class loader; the server is one per process, so a copy of this class
    // from another loader hands each call to the copy of the system class loader (home()).
    // ---------------------------------------------------------------------------------------------

    /** Starts the server unless it runs already. */
    public static synchronized void start() {
        Class<?> home = home();
        if (home != null) {
            forward(home, "start");
            return;
        }
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 18080), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers can't listen on 127.0.0.1:18080: " + e.getMessage(), e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("stand-in servers on http://127.0.0.1:18080");
    }

    /** Stops the server; what it holds stays until reset(). */
    public static synchronized void stop() {
        Class<?> home = home();
        if (home != null) {
            forward(home, "stop");
            return;
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** Forgets every account, session, code, order, grant, changed config and received request. */
    public static void reset() {
        Class<?> home = home();
        if (home != null) {
            forward(home, "reset");
            return;
        }
        synchronized (LOCK) {
            passport = new Passport();
            payments = new Payments();
            wechat = new WechatApi();
            configs.clear();
            received.clear();
            pinnedTime = 0;
        }
    }

    /** The last code "sent" to that mobile number or e-mail address (the one printed), or null. */
    public static String lastCode(String who) {
        Class<?> home = home();
        if (home != null) {
            return (String) forward(home, "lastCode", who);
        }
        synchronized (LOCK) {
            return passport.lastCodes.get(who);
        }
    }

    /** The account with that fpid as JSON text (all it holds, the id number unmasked), or null. */
    public static String account(String fpid) {
        Class<?> home = home();
        if (home != null) {
            return (String) forward(home, "account", fpid);
        }
        synchronized (LOCK) {
            Passport.Account account = passport.accounts.get(fpid);
            try {
                return account == null ? null : passport.describe(account).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The order with that id as JSON text, or null. */
    public static String order(String orderId) {
        Class<?> home = home();
        if (home != null) {
            return (String) forward(home, "order", orderId);
        }
        synchronized (LOCK) {
            Payments.Order order = payments.orders.get(orderId);
            try {
                return order == null ? null : order.describe().toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The WeChat app's part of a sign-in: WeChat user `user` agrees to sign in to the app `appId`.
     * Returns the one-time code the app gets in its SendAuth.Resp; /sns/oauth2/access_token takes it
     * for 5 minutes. The user's openid (per app) and unionid follow from the name.
     */
    public static String issueWechatCode(String appId, String user) {
        Class<?> home = home();
        if (home != null) {
            return (String) forward(home, "issueWechatCode", appId, user);
        }
        synchronized (LOCK) {
            return wechat.issueCode(appId, user, now());
        }
    }

    /**
     * Every request the collector received (bi, tga or rum), oldest first, each as JSON text:
     * {"method", "path", "query" (raw), "params" (the query decoded), "body", "time"}.
     */
    public static List<String> received(String collector) {
        Class<?> home = home();
        if (home != null) {
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) forward(home, "received", collector);
            return list;
        }
        synchronized (LOCK) {
            List<String> list = received.get(collector);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    /** The config the server answers for that game (JSON text), or null for an unknown game. */
    public static String config(String gameId) {
        Class<?> home = home();
        if (home != null) {
            return (String) forward(home, "config", gameId);
        }
        synchronized (LOCK) {
            return configText(gameId);
        }
    }

    /** Serves another config for that game from now on; null goes back to the data file. */
    public static void putConfig(String gameId, String json) {
        Class<?> home = home();
        if (home != null) {
            forward(home, "putConfig", gameId, json);
            return;
        }
        synchronized (LOCK) {
            if (json == null) {
                configs.remove(gameId);
            } else {
                try {
                    new JSONObject(json);
                } catch (JSONException e) {
                    throw new IllegalArgumentException("not a JSON object: " + e.getMessage(), e);
                }
                configs.put(gameId, json);
            }
        }
    }

    /** Pins the server's clock at that time (epoch millis); 0 lets it follow the real clock again. */
    public static void setTime(long millis) {
        Class<?> home = home();
        if (home != null) {
            forward(home, "setTime", millis);
            return;
        }
        synchronized (LOCK) {
            pinnedTime = millis;
        }
    }

    private static Class<?> home() {
        try {
            Class<?> home = Class.forName(StandInServer.class.getName(), false, ClassLoader.getSystemClassLoader());
            return home == StandInServer.class ? null : home;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object forward(Class<?> home, String name, Object... args) {
        for (Method method : home.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no StandInServer." + name);
    }

    // ---------------------------------------------------------------------------------------------
    // Shared by the parts of the server.
    // ---------------------------------------------------------------------------------------------

    static long now() {
        return pinnedTime != 0 ? pinnedTime : System.currentTimeMillis();
    }

    /** A line in the server's log (standard output). */
    static void log(String line) {
        System.out.println(line);
    }

    /** The configs of every game there is a data file for (or put by a test), parsed. */
    static List<JSONObject> knownConfigs() throws JSONException {
        for (Path dir : configDirs()) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "config-*.json")) {
                for (Path file : files) {
                    String name = file.getFileName().toString();
                    configText(name.substring("config-".length(), name.length() - ".json".length()));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (String text : configs.values()) {
            list.add(new JSONObject(text));
        }
        return list;
    }

    static JSONObject configOf(String gameId) throws JSONException {
        String text = configText(gameId);
        return text == null ? null : new JSONObject(text);
    }

    private static String configText(String gameId) {
        if (gameId == null || !gameId.matches("\\d+")) {
            return null;
        }
        String text = configs.get(gameId);
        if (text == null) {
            text = readConfigFile("config-" + gameId + ".json");
            if (text != null) {
                configs.put(gameId, text);
            }
        }
        return text;
    }

    /** The data file from the class path, else from stubs/ under the working directory. */
    private static String readConfigFile(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
            Path file = Paths.get(System.getProperty("user.dir"), "stubs", "com", "obterex", "stubs", "server", name);
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the data files can be: beside this class when it is a file, and stubs/ under the working directory. */
    private static List<Path> configDirs() {
        List<Path> dirs = new ArrayList<>();
        try {
            URL here = StandInServer.class.getResource("");
            if (here != null && here.getProtocol().equals("file")) {
                dirs.add(Paths.get(here.toURI()));
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Path source = Paths.get(System.getProperty("user.dir"), "stubs", "com", "obterex", "stubs", "server");
        if (Files.isDirectory(source)) {
            dirs.add(source);
        }
        return dirs;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------------

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = readAll(exchange.getRequestBody());
            String[] segments = route.split("/");
            String collector = segments.length > 1 ? segments[1] : "";
            if (collector.equals("bi") || collector.equals("tga") || collector.equals("rum")) {
                collect(exchange, collector, path, query, body);
                return;
            }
            Map<String, String> params = decodeForm(query);
            params.putAll(bodyParams(body));
            String answer;
            synchronized (LOCK) {
                switch (route) {
                    case "/config":
                        answer = configText(params.get("game_id"));
                        if (answer == null) {
                            send(exchange, 404, "application/json; charset=utf-8",
                                    new JSONObject().put("error", "no config for game " + params.get("game_id")).toString());
                            return;
                        }
                        break;
                    case "/client_api.php":
                        answer = passport.answer(params).toString();
                        break;
                    case "/alipay_sign_data":
                        answer = payments.alipay(params).toString();
                        break;
                    case "/wechat_sign_data":
                        answer = payments.wechat(params).toString();
                        break;
                    case "/payment/generate_channel_order":
                        answer = payments.channelOrder(params).toString();
                        break;
                    case "/payment/fake_pay":
                        answer = payments.fakePay(params).toString();
                        break;
                    case "/sns/oauth2/access_token":
                        answer = wechat.accessToken(params).toString();
                        break;
                    case "/sns/userinfo":
                        answer = wechat.userInfo(params).toString();
                        break;
                    case "/ts":
                        answer = new JSONObject().put("ts", now()).toString();
                        break;
                    default:
                        send(exchange, 404, "text/plain; charset=utf-8", "no such path: " + path);
                        return;
                }
            }
            // WeChat answers without a charset; the app decodes the bytes as UTF-8 itself.
            send(exchange, 200, route.startsWith("/sns/") ? "application/json" : "application/json; charset=utf-8", answer);
        } catch (Exception e) {
            log("stand-in server: " + exchange.getRequestURI() + ": " + e);
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    /** Keeps the request; /bi answers OK, as the BI collector does, /tga and /rum {"code":0}. */
    private static void collect(HttpExchange exchange, String collector, String path, String query, byte[] body) throws Exception {
        JSONObject record = new JSONObject();
        record.put("method", exchange.getRequestMethod());
        record.put("path", path);
        record.put("query", query == null ? "" : query);
        record.put("params", new JSONObject(decodeForm(query)));
        record.put("body", new String(body, StandardCharsets.UTF_8));
        synchronized (LOCK) {
            record.put("time", now());
            received.computeIfAbsent(collector, k -> new ArrayList<>()).add(record.toString());
        }
        log(summary(collector, record));
        if (collector.equals("bi")) {
            send(exchange, 200, "text/plain; charset=utf-8", "OK");
        } else {
            send(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("code", 0).toString());
        }
    }

    /** One line per collected request: the stream tag and the event's chief fields. */
    private static String summary(String collector, JSONObject record) throws JSONException {
        StringBuilder sb = new StringBuilder(collector).append(" received:");
        String tag = record.getJSONObject("params").optString("tag");
        if (!tag.isEmpty()) {
            sb.append(" tag=").append(tag);
        }
        JSONObject body;
        try {
            body = new JSONObject(record.getString("body"));
        } catch (JSONException e) {
            return sb.append(" ").append(record.getString("body")).toString();
        }
        for (String key : new String[]{"type", "event", "app_id", "session_id", "user_id", "distinct_id", "account_id"}) {
            if (body.has(key) && !body.isNull(key)) {
                sb.append(" ").append(key).append("=").append(body.opt(key));
            }
        }
        return sb.toString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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

    /** A form-encoded body, or a JSON object body; its values as text. */
    private static Map<String, String> bodyParams(byte[] body) throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) {
            return decodeForm(text);
        }
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject json = new JSONObject(text);
        JSONArray names = json.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            params.put(names.getString(i), String.valueOf(json.get(names.getString(i))));
        }
        return params;
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
