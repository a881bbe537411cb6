/*
 * Stand-in for the TV-box middleware: the server behind core/mw/RemoteAPI (OauthService and
 * PuzzlewareService), run on this machine. It checks accounts and OAuth2 tokens and keeps profiles,
 * bookmarks, wishlists, reminders, recordings and the statistics it receives while it runs, seeded
 * from middleware-data.json; the guide is generated around the current time from the data file's
 * programme templates. Billing is not stood in for: subscribe always answers unpaid.
 *
 * Standalone: java -cp <test class path> standin.tv.Middleware [port]   (default 18080)
 * Tests: Middleware mw = Middleware.start(18080); ... mw.approveDevice(userCode, "ana"); mw.stop();
 */
package standin.tv;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePackException;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Middleware {
    public static final int DEFAULT_PORT = 18080;
    /** The guide repeats each channel's templates from this instant (2024-01-01 00:00 UTC). */
    static final long EPOCH = 1704067200L;
    /** A programme's id is its channel id times this, plus its start in minutes since EPOCH. */
    static final long ID_STRIDE = 10_000_000L;
    static final String DEVICE_GRANT = "urn:ietf:params:oauth:grant-type:device_code";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final String base;
    private final long started = now();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, JsonObject> refreshTokens = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<Integer, Map<String, JsonObject>> bookmarks = new HashMap<>();
    private final Map<Integer, List<JsonObject>> wishlists = new HashMap<>();
    private final Map<Integer, List<JsonObject>> reminders = new HashMap<>();
    private final Map<Integer, List<JsonObject>> recordings = new HashMap<>();
    private final List<Object> stats = new ArrayList<>();
    private final List<Map<String, String>> equipment = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private int nextId = 1000;

    record Token(JsonObject account, long expires) {}

    static final class Device {
        String deviceCode, userCode, clientId;
        long expires;
        JsonObject account;
    }

    interface Handler { Object handle(Call call) throws IOException; }

    record Route(String method, Pattern path, boolean bearer, Handler handler) {}

    /** One request: its path groups, query and form parameters, body and the account of its token. */
    static final class Call {
        Matcher path;
        final Map<String, String> params = new HashMap<>();
        byte[] body;
        JsonObject account;

        String p(String name) { return params.getOrDefault(name, ""); }
        long l(String name) { return num(p(name), name); }
        int i(String name) { return (int) l(name); }
        long pathL(int group) { return num(path.group(group), "id"); }

        static long num(String value, String name) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw fail(400, "invalid_request", "invalid_" + name.replaceAll("\\W+", "_"), "Not a number: " + name);
            }
        }
    }

    /** An error answer; the body is what the client reads. */
    static final class Fail extends RuntimeException {
        final int status;
        final Object body;

        Fail(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Fail fail(int status, String error, String reason, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_reason", reason);
        o.addProperty("error_description", description);
        return new Fail(status, o);
    }

    private Middleware(int port, Path dataFile) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        data = JsonParser.parseString(Files.readString(dataFile).replace("http://127.0.0.1:18080/", base)).getAsJsonObject();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            a.getAsJsonObject().addProperty("drm_token", token());
            for (JsonElement p : a.getAsJsonObject().getAsJsonArray("profiles"))
                p.getAsJsonObject().addProperty("creation_date", started);
        }
        oauthRoutes();
        accountRoutes();
        guideRoutes();
        catalogueRoutes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1:port with the data file of system property standin.tv.data, or the project's one. */
    public static Middleware start(int port) throws IOException {
        return new Middleware(port, Path.of(System.getProperty("standin.tv.data", "stubs/servers/standin/tv/middleware-data.json")));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.tv.port", DEFAULT_PORT);
        start(port);
        System.out.println("TV middleware stand-in on http://127.0.0.1:" + port + "/ (approve a device code: POST /standin/device/approve user_code=...&username=...)");
    }

    /** Approves a pending device code for the named account, as its user would on the verification page. */
    public synchronized boolean approveDevice(String userCode, String username) {
        JsonObject account = account(username);
        for (Device d : devices.values())
            if (d.userCode.equalsIgnoreCase(userCode.trim()) && d.expires > now() && account != null) {
                d.account = account;
                return true;
            }
        return false;
    }

    /** The statistics messages received so far, as decoded from their MessagePack bodies (maps, lists, numbers, strings). */
    public synchronized List<Object> stats() {
        return new ArrayList<>(stats);
    }

    /** The equipment (push tokens) registered so far: equipment_token, equipment_type, equipment_name, username. */
    public synchronized List<Map<String, String>> equipment() {
        return new ArrayList<>(equipment);
    }

    // ---- HTTP plumbing

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), path.startsWith("box4\\.0/") && !path.endsWith("maclogin"), handler));
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // The app's connectivity probe (netstatemon_urls) expects an empty 204
            if (ex.getRequestURI().getPath().equals("/generate_204")) {
                ex.sendResponseHeaders(204, -1);
                return;
            }
            // Streams and thumbnails, built at run time
            if (ex.getRequestURI().getPath().startsWith("/media/")) {
                Map<String, String> query = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), query);
                Media.serve(ex, data, query);
                return;
            }
            int status = 200;
            Object out;
            try {
                out = dispatch(ex);
            } catch (Fail f) {
                status = f.status;
                out = f.body;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = fail(500, "server_error", "", String.valueOf(e)).body;
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private synchronized Object dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!r.method.equals(ex.getRequestMethod()) || !m.matches())
                continue;
            Call call = new Call();
            call.path = m;
            call.body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery(), call.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parse(new String(call.body, StandardCharsets.UTF_8), call.params);
            if (r.bearer)
                call.account = bearer(ex.getRequestHeaders().getFirst("Authorization"));
            return r.handler.handle(call);
        }
        return null;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty())
            return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String token() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes)
            s.append(String.format("%02x", b));
        return s.toString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject status(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", value);
        return o;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array)
            out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean contains(JsonObject o, String key, long value) {
        if (!o.has(key))
            return false;
        for (JsonElement e : o.getAsJsonArray(key))
            if (e.getAsLong() == value)
                return true;
        return false;
    }

    /** A copy of a data entry without the keys that only the stand-in reads. */
    private static JsonObject wire(JsonObject o, String... dropped) {
        JsonObject copy = o.deepCopy();
        for (String key : dropped)
            copy.remove(key);
        return copy;
    }

    private JsonObject find(String section, long id, String what) {
        for (JsonObject o : list(data.getAsJsonArray(section)))
            if (o.get("id").getAsLong() == id)
                return o;
        throw fail(404, "not_found", "unknown_" + what, "No " + what + " " + id);
    }

    // ---- OAuth2 and sign-in

    /** An account by its user name or its e-mail address (the app asks for at least 4 characters) */
    private JsonObject account(String username) {
        for (JsonObject a : list(data.getAsJsonArray("accounts")))
            if (a.get("username").getAsString().equals(username) || (a.has("email") && a.get("email").getAsString().equalsIgnoreCase(username)))
                return a;
        return null;
    }

    private JsonObject bearer(String header) {
        if (header == null || !header.startsWith("Bearer "))
            throw fail(401, "invalid_token", "missing_token", "A Bearer token is required");
        Token t = tokens.get(header.substring(7).trim());
        if (t == null)
            throw fail(401, "invalid_token", "access_token_invalid", "Unknown access token");
        if (t.expires <= now())
            throw fail(401, "invalid_token", "access_token_expired", "The access token has expired");
        return t.account;
    }

    private String client(Call c) {
        String id = c.p("client_id");
        if (id.isEmpty())
            throw fail(400, "invalid_request", "missing_client_id", "client_id is required");
        for (JsonElement e : data.getAsJsonArray("clients"))
            if (e.getAsString().equals(id))
                return id;
        throw fail(401, "invalid_client", "invalid_client_id", "Unknown client " + id);
    }

    private JsonObject issue(JsonObject account, String scope) {
        String access = token(), refresh = token();
        int lifetime = data.get("token_lifetime").getAsInt();
        tokens.put(access, new Token(account, now() + lifetime));
        refreshTokens.put(refresh, account);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("scope", scope.isEmpty() ? "offline_access" : scope);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", lifetime);
        return o;
    }

    private void oauthRoutes() {
        route("POST", "oauth2/token", c -> {
            client(c);
            String grant = c.p("grant_type");
            JsonObject account;
            if (grant.isEmpty())
                throw fail(400, "invalid_request", "missing_grant_type", "grant_type is required");
            if (grant.equals("password")) {
                if (c.p("username").isEmpty() || c.p("password").isEmpty())
                    throw fail(400, "invalid_request", "invalid_user_credentials", "User name and password are required");
                account = account(c.p("username"));
                if (account == null || !account.get("password").getAsString().equals(c.p("password")))
                    throw fail(400, "invalid_grant", "invalid_user_credentials", "Wrong user name or password");
            } else if (grant.equals("refresh_token")) {
                account = refreshTokens.remove(c.p("refresh_token"));
                if (account == null)
                    throw fail(400, "invalid_grant", c.p("refresh_token").isEmpty() ? "missing_refresh_token" : "refresh_token_not_found", "Unknown refresh token");
            } else if (grant.equals(DEVICE_GRANT)) {
                Device d = devices.get(c.p("device_code"));
                if (c.p("device_code").isEmpty())
                    throw fail(400, "invalid_request", "missing_device_code", "device_code is required");
                if (d == null || !d.clientId.equals(c.p("client_id")))
                    throw fail(400, "invalid_grant", "invalid_device_code", "Unknown device code");
                if (d.expires <= now()) {
                    devices.remove(d.deviceCode);
                    throw fail(400, "expired_token", "user_code_expired", "The device code has expired");
                }
                if (d.account == null)
                    throw fail(400, "authorization_pending", "", "The code has not been approved yet");
                devices.remove(d.deviceCode);
                account = d.account;
            } else
                throw fail(400, "unsupported_grant_type", "invalid_grant_type", "Unsupported grant " + grant);
            return issue(account, c.p("scope"));
        });
        route("POST", "box4\\.0/maclogin", c -> {
            client(c);
            for (JsonObject a : list(data.getAsJsonArray("accounts")))
                for (JsonObject d : list(a.getAsJsonArray("devices")))
                    if (d.get("mac").getAsString().equalsIgnoreCase(c.p("username")) && d.get("serial").getAsString().equals(c.p("password")))
                        return issue(a, c.p("scope"));
            throw fail(400, "invalid_grant", "invalid_user_credentials", "Unknown MAC address or serial number");
        });
        route("POST", "oauth2/device_authorize", c -> {
            Device d = new Device();
            d.clientId = client(c);
            d.deviceCode = token();
            String letters = "BCDFGHJKLMNPQRSTVWXZ";
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++)
                code.append(i == 4 ? "-" : "").append(letters.charAt(random.nextInt(letters.length())));
            d.userCode = code.toString();
            int lifetime = data.get("device_code_lifetime").getAsInt();
            d.expires = now() + lifetime;
            devices.put(d.deviceCode, d);
            String uri = base + "standin/device";
            JsonObject o = new JsonObject();
            o.addProperty("device_code", d.deviceCode);
            o.addProperty("user_code", d.userCode);
            o.addProperty("verification_uri", uri);
            o.addProperty("verification_uri_complete", uri + "?user_code=" + d.userCode);
            o.addProperty("expires_in", lifetime);
            o.addProperty("interval", data.get("device_code_interval").getAsInt());
            return o;
        });
        route("POST", "standin/device/approve", c -> {
            if (!approveDevice(c.p("user_code"), c.p("username")))
                throw fail(404, "invalid_request", "invalid_user_code", "No pending code " + c.p("user_code") + " or no user " + c.p("username"));
            return status("approved");
        });
    }

    // ---- The account: user info, profiles, bookmarks, wishlist, notifications, equipment, statistics

    private JsonObject profile(JsonObject account, long id) {
        for (JsonObject p : list(account.getAsJsonArray("profiles")))
            if (p.get("id").getAsLong() == id)
                return p;
        throw fail(404, "not_found", "unknown_profile", "No profile " + id + " in this account");
    }

    private JsonObject profileWire(JsonObject account, JsonObject p) {
        String masterPin = "";
        for (JsonObject q : list(account.getAsJsonArray("profiles")))
            if (q.get("master_flag").getAsBoolean())
                masterPin = q.get("pin").getAsString();
        JsonObject o = wire(p, "avatar_id");
        o.add("avatar", find("avatars", p.get("avatar_id").getAsLong(), "avatar"));
        o.add("customer_id", account.get("customer_id"));
        o.addProperty("pin_with_default", p.get("pin").getAsString().isEmpty() ? masterPin : p.get("pin").getAsString());
        return o;
    }

    private void setProfile(Call c, JsonObject p) {
        if (c.p("name").isBlank())
            throw fail(400, "invalid_request", "invalid_name", "A profile needs a name");
        find("avatars", c.l("avatar_id"), "avatar");
        p.addProperty("name", c.p("name").trim());
        p.addProperty("avatar_id", c.l("avatar_id"));
        p.addProperty("age", c.i("age"));
        p.addProperty("can_buy", Boolean.parseBoolean(c.p("can_buy")));
        p.addProperty("pin", c.p("pin"));
        p.addProperty("needs_pin_to_login", Boolean.parseBoolean(c.p("needs_pin_to_login")));
    }

    private JsonObject userInfo(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"firstname", "lastname", "tenant_id", "customer_id", "agreement_id", "archives_flag", "drm_token", "is_demo"})
            o.add(key, a.get(key));
        return o;
    }

    private void accountRoutes() {
        route("GET", "box4\\.0/userinfo", c -> userInfo(c.account));
        route("POST", "box4\\.0/userinfo", c -> {
            if (c.p("archives_flag").isEmpty())
                throw fail(400, "invalid_request", "missing_archives_flag", "archives_flag is required");
            c.account.addProperty("archives_flag", Boolean.parseBoolean(c.p("archives_flag")));
            return userInfo(c.account);
        });
        route("GET", "box4\\.0/customer/profiles", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : list(c.account.getAsJsonArray("profiles")))
                out.add(profileWire(c.account, p));
            return wrap("customer_profiles", out);
        });
        route("GET", "box4\\.0/customer/avatars", c -> {
            return wrap("avatars", data.getAsJsonArray("avatars"));
        });
        route("POST", "box4\\.0/customer/profile", c -> {
            JsonObject p = new JsonObject();
            setProfile(c, p);
            p.addProperty("id", nextId++);
            p.addProperty("master_flag", false);
            p.addProperty("creation_date", now());
            c.account.getAsJsonArray("profiles").add(p);
            return profileWire(c.account, p);
        });
        route("PUT", "box4\\.0/customer/profile/(\\d+)", c -> {
            JsonObject p = profile(c.account, c.pathL(1));
            setProfile(c, p);
            return profileWire(c.account, p);
        });
        route("DELETE", "box4\\.0/customer/profile/(\\d+)", c -> {
            JsonObject p = profile(c.account, c.pathL(1));
            if (p.get("master_flag").getAsBoolean())
                throw fail(403, "access_denied", "master_profile", "The master profile cannot be deleted");
            JsonObject out = profileWire(c.account, p);
            c.account.getAsJsonArray("profiles").remove(p);
            int id = p.get("id").getAsInt();
            bookmarks.remove(id);
            wishlists.remove(id);
            reminders.remove(id);
            recordings.remove(id);
            return out;
        });
        route("GET", "box4\\.0/bookmarks/profile/(\\d+)", c -> {
            profile(c.account, c.pathL(1));
            List<JsonObject> marks = new ArrayList<>(bookmarks.getOrDefault((int) c.pathL(1), Map.of()).values());
            marks.sort(Comparator.comparingLong((JsonObject b) -> b.get("timestamp").getAsLong()).reversed());
            JsonArray out = new JsonArray();
            marks.forEach(out::add);
            return wrap("bookmarks", out);
        });
        route("POST", "box4\\.0/bookmarks", c -> {
            profile(c.account, c.l("profile_id"));
            JsonObject b = new JsonObject();
            b.addProperty("id", c.l("id"));
            b.addProperty("type", c.p("type"));
            b.addProperty("timestamp", now());
            b.addProperty("bookmark", c.l("bookmark"));
            bookmarks.computeIfAbsent(c.i("profile_id"), k -> new HashMap<>()).put(c.p("type") + "/" + c.l("id"), b);
            return b;
        });
        route("GET", "box4\\.0/wishlist", c -> {
            profile(c.account, c.l("filter[profile_id]"));
            JsonArray items = new JsonArray();
            wishlists.getOrDefault(c.i("filter[profile_id]"), List.of()).forEach(items::add);
            JsonObject o = new JsonObject();
            o.addProperty("count", items.size());
            o.addProperty("limit", items.size());
            o.addProperty("offset", 0);
            o.add("items", items);
            return o;
        });
        route("POST", "box4\\.0/wishlist", c -> {
            profile(c.account, c.l("profile_id"));
            List<JsonObject> list = wishlists.computeIfAbsent(c.i("profile_id"), k -> new ArrayList<>());
            JsonObject item = new JsonObject();
            if (!c.p("vod_id").isEmpty()) {
                JsonObject vod = find("vod", c.l("vod_id"), "vod");
                JsonObject ref = new JsonObject();
                ref.add("id", vod.get("id"));
                ref.add("provider_id", vod.get("provider_id"));
                ref.addProperty("drama_id", vod.getAsJsonObject("metadata").has("series_id") ? vod.getAsJsonObject("metadata").get("series_id").getAsInt() : 0);
                item.add("vod", ref);
            } else if (!c.p("group_id").isEmpty()) {
                group(c.p("group_id"));
                JsonObject ref = new JsonObject();
                ref.addProperty("id", c.p("group_id"));
                item.add("group", ref);
            } else
                throw fail(400, "invalid_request", "missing_vod_id", "vod_id or group_id is required");
            for (JsonObject old : list)
                if (old.get("vod") != null ? old.get("vod").equals(item.get("vod")) : old.get("group").equals(item.get("group")))
                    return old;
            item.addProperty("id", nextId++);
            list.add(item);
            return item;
        });
        route("DELETE", "box4\\.0/wishlist/(\\d+)", c -> {
            profile(c.account, c.l("filter[profile_id]"));
            if (!wishlists.getOrDefault(c.i("filter[profile_id]"), new ArrayList<>()).removeIf(i -> i.get("id").getAsLong() == c.pathL(1)))
                throw fail(404, "not_found", "unknown_wishlist_item", "No wishlist item " + c.pathL(1));
            return status("ok");
        });
        route("GET", "box4\\.0/notifications", c -> {
            profile(c.account, c.l("filter[profile_id]"));
            JsonArray out = new JsonArray();
            for (JsonObject n : list(data.getAsJsonArray("notifications"))) {
                JsonObject o = wire(n, "after");
                o.addProperty("time", started + n.get("after").getAsLong());
                out.add(o);
            }
            return out;
        });
        route("POST", "box4\\.0/customer-equipment", c -> {
            equipment.add(Map.of("equipment_token", c.p("equipment_token"), "equipment_type", c.p("equipment_type"),
                    "equipment_name", c.p("equipment_name"), "username", c.account.get("username").getAsString()));
            return status("ok");
        });
        route("POST", "box4\\.0/stats", c -> {
            Object decoded;
            try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(c.body)) {
                unpacker.skipValue();
                if (unpacker.hasNext())
                    throw new IOException("bytes after the first value");
                decoded = new ObjectMapper(new MessagePackFactory()).readValue(c.body, Object.class);
            } catch (IOException | MessagePackException e) {
                throw fail(400, "invalid_request", "invalid_body", "Not a MessagePack body: " + e.getMessage());
            }
            if (decoded instanceof List<?> messages)
                stats.addAll(messages);
            else
                stats.add(decoded);
            return status("ok");
        });
    }

    // ---- Guide: genres, channels, EPG, reminders, recordings, channel thumbnails

    private boolean entitled(JsonObject account, String kind, long id) {
        boolean sold = false;
        for (JsonObject product : list(data.getAsJsonArray("products")))
            if (contains(product, kind, id)) {
                if (contains(account, "products", product.get("id").getAsLong()))
                    return true;
                sold = true;
            }
        return !sold;
    }

    private JsonObject channelWire(JsonObject account, JsonObject ch) {
        JsonObject o = wire(ch, "programmes");
        o.addProperty("subscribed", entitled(account, "channels", ch.get("id").getAsLong()));
        return o;
    }

    /** The programmes of a channel that overlap [from, to), repeating its templates from EPOCH. */
    private List<JsonObject> programmes(JsonObject ch, long from, long to) {
        List<JsonObject> templates = list(ch.getAsJsonArray("programmes"));
        long cycle = 0;
        for (JsonObject t : templates)
            cycle += t.get("duration").getAsLong() * 60;
        List<JsonObject> out = new ArrayList<>();
        long start = EPOCH + Math.floorDiv(from - EPOCH, cycle) * cycle;
        while (start < to)
            for (JsonObject t : templates) {
                long stop = start + t.get("duration").getAsLong() * 60;
                if (stop > from && start < to) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", ch.get("id").getAsLong() * ID_STRIDE + (start - EPOCH) / 60);
                    p.add("channel_id", ch.get("id"));
                    p.addProperty("start", start);
                    p.addProperty("stop", stop);
                    p.add("metadata", t.get("metadata").deepCopy());
                    p.addProperty("recordable", !t.has("recordable") || t.get("recordable").getAsBoolean());
                    if (t.has("tv_app"))
                        p.add("tv_app", t.get("tv_app").deepCopy());
                    out.add(p);
                }
                start = stop;
            }
        return out;
    }

    /** The programme of an id (see ID_STRIDE), checked against the channel it is said to be on. */
    private JsonObject programme(long id, long channelId) {
        long start = EPOCH + (id % ID_STRIDE) * 60;
        if (id / ID_STRIDE == channelId)
            for (JsonObject p : programmes(find("channels", channelId, "channel"), start, start + 1))
                if (p.get("id").getAsLong() == id)
                    return p;
        throw fail(404, "not_found", "unknown_epg", "No programme " + id + " on channel " + channelId);
    }

    private JsonObject storage(JsonObject account, JsonObject o) {
        long used = 0;
        for (JsonObject p : list(account.getAsJsonArray("profiles")))
            for (JsonObject r : recordings.getOrDefault(p.get("id").getAsInt(), List.of()))
                used += (r.get("stop").getAsLong() - r.get("start").getAsLong()) / 60;
        o.addProperty("available_storage", account.get("npvr_storage_minutes").getAsLong() - used);
        o.addProperty("used_storage", used);
        return o;
    }

    private JsonObject sprites(long from, long to, String url) {
        JsonObject s = data.getAsJsonObject("sprites").deepCopy();
        long sheet = s.get("step").getAsLong() * s.get("tile_width").getAsLong() * s.get("tile_height").getAsLong();
        JsonArray list = new JsonArray();
        for (long start = Math.floorDiv(from, sheet) * sheet; from < to && start < to; start += sheet) {
            JsonObject sprite = new JsonObject();
            sprite.addProperty("start", start);
            sprite.addProperty("sprite", url + start + ".jpg");
            list.add(sprite);
        }
        s.add("sprites", list);
        return s;
    }

    private void guideRoutes() {
        route("GET", "box4\\.0/genres/lang/([^/]+)", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : list(data.getAsJsonArray("genres"))) {
                JsonObject names = g.getAsJsonObject("name");
                String name = names.has("en") ? names.get("en").getAsString() : names.entrySet().iterator().next().getValue().getAsString();
                for (String lang : c.path.group(1).toLowerCase(Locale.ROOT).split("[^a-z]+"))
                    if (lang.length() >= 2 && names.has(lang.substring(0, 2))) {
                        name = names.get(lang.substring(0, 2)).getAsString();
                        break;
                    }
                JsonObject o = wire(g, "name");
                o.addProperty("name", name);
                out.add(o);
            }
            return wrap("genres", out);
        });
        route("GET", "box4\\.0/channels", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject ch : list(data.getAsJsonArray("channels")))
                if (!c.p("filter[subscribed]").equals("1") || entitled(c.account, "channels", ch.get("id").getAsLong()))
                    out.add(channelWire(c.account, ch));
            return wrap("channels", out);
        });
        route("GET", "box4\\.0/epg", c -> {
            JsonObject ch = find("channels", c.l("filter[channel_id]"), "channel");
            long span = data.get("epg_days").getAsLong() * 86400;
            long from = Math.max(c.l("filter[start][gte]"), now() - span), to = Math.min(c.l("filter[stop][lte]"), now() + span);
            JsonArray out = new JsonArray();
            if (from < to)
                for (JsonObject p : programmes(ch, from, to))
                    if (p.get("start").getAsLong() >= from && p.get("stop").getAsLong() <= to)
                        out.add(p);
            return wrap("epg", out);
        });
        route("GET", "box4\\.0/reminders", c -> {
            profile(c.account, c.l("filter[profile_id]"));
            JsonArray out = new JsonArray();
            reminders.getOrDefault(c.i("filter[profile_id]"), List.of()).forEach(out::add);
            return out;
        });
        route("POST", "box4\\.0/reminders", c -> {
            profile(c.account, c.l("profile_id"));
            JsonObject p = programme(c.l("epg_id"), c.l("channel_id"));
            if (p.get("start").getAsLong() <= now())
                throw fail(400, "invalid_request", "epg_started", "The programme has already started");
            List<JsonObject> list = reminders.computeIfAbsent(c.i("profile_id"), k -> new ArrayList<>());
            for (JsonObject r : list)
                if (r.getAsJsonObject("epg").get("id").equals(p.get("id")))
                    return r;
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(nextId++));
            r.add("epg", p);
            list.add(r);
            return r;
        });
        route("DELETE", "box4\\.0/reminders/([^/]+)", c -> {
            for (JsonObject p : list(c.account.getAsJsonArray("profiles")))
                if (reminders.getOrDefault(p.get("id").getAsInt(), new ArrayList<>()).removeIf(r -> r.get("id").getAsString().equals(c.path.group(1))))
                    return status("ok");
            throw fail(404, "not_found", "unknown_reminder", "No reminder " + c.path.group(1));
        });
        route("GET", "box4\\.0/npvr", c -> {
            profile(c.account, c.l("filter[profile_id]"));
            JsonArray items = new JsonArray();
            recordings.getOrDefault(c.i("filter[profile_id]"), List.of()).forEach(items::add);
            return storage(c.account, wrap("items", items));
        });
        route("POST", "box4\\.0/npvr", c -> {
            profile(c.account, c.l("filter[profile_id]"));
            JsonObject p = programme(c.l("epg_id"), c.l("channel_id"));
            if (!p.get("recordable").getAsBoolean() || !entitled(c.account, "channels", c.l("channel_id")))
                throw fail(403, "access_denied", "not_recordable", "This programme cannot be recorded");
            List<JsonObject> list = recordings.computeIfAbsent(c.i("filter[profile_id]"), k -> new ArrayList<>());
            JsonObject rec = null;
            for (JsonObject r : list)
                if (r.get("epg_id").equals(p.get("id")))
                    rec = r;
            if (rec == null) {
                long minutes = (p.get("stop").getAsLong() - p.get("start").getAsLong()) / 60;
                if (storage(c.account, new JsonObject()).get("available_storage").getAsLong() < minutes)
                    throw fail(403, "access_denied", "storage_full", "Not enough recording storage left");
                rec = new JsonObject();
                rec.addProperty("id", nextId++);
                rec.add("channel_id", p.get("channel_id"));
                rec.add("epg_id", p.get("id"));
                rec.add("start", p.get("start"));
                rec.add("stop", p.get("stop"));
                rec.add("metadata", p.get("metadata"));
                list.add(rec);
            }
            return storage(c.account, wrap("npvr", rec));
        });
        route("DELETE", "box4\\.0/npvr/(\\d+)/channel/(\\d+)", c -> {
            profile(c.account, c.l("filter[profile_id]"));
            if (!recordings.getOrDefault(c.i("filter[profile_id]"), new ArrayList<>())
                    .removeIf(r -> r.get("epg_id").getAsLong() == c.pathL(1) && r.get("channel_id").getAsLong() == c.pathL(2)))
                throw fail(404, "not_found", "unknown_npvr", "No recording of programme " + c.pathL(1));
            return status("ok");
        });
        route("GET", "box4\\.0/channels/(\\d+)/sprites/from/(-?\\d+)/to/(-?\\d+)", c -> {
            JsonObject ch = find("channels", c.pathL(1), "channel");
            long now = now();
            long from = Math.max(c.pathL(2), now - ch.get("archive_lifetime").getAsLong() * 3600), to = Math.min(c.pathL(3), now);
            return sprites(from, to, base + "media/sprites/channel/" + ch.get("id") + "/");
        });
    }

    // ---- Catalogue: VOD, dranoto groups, search, products, billing

    private JsonObject vodWire(JsonObject account, JsonObject vod) {
        JsonObject o = wire(vod, "play", "genres", "trailer_duration");
        o.addProperty("subscribed", entitled(account, "tvods", vod.get("id").getAsLong())
                && entitled(account, "vod_providers", vod.get("provider_id").getAsLong()));
        return o;
    }

    private JsonObject group(String id) {
        for (JsonObject g : list(data.getAsJsonArray("groups")))
            if (g.get("id").getAsString().equals(id))
                return g;
        // similar_items.<vod id>: the other films (no episodes) of its provider or of one of its genres
        Matcher similar = Pattern.compile("similar_items\\.(\\d+)").matcher(id);
        if (similar.matches()) {
            JsonObject vod = find("vod", Long.parseLong(similar.group(1)), "vod");
            JsonObject g = new JsonObject();
            g.addProperty("id", id);
            g.addProperty("type", "generic");
            g.add("items", new JsonArray());
            for (JsonObject v : list(data.getAsJsonArray("vod"))) {
                boolean shared = v.get("provider_id").equals(vod.get("provider_id"));
                for (JsonElement genre : v.has("genres") ? v.getAsJsonArray("genres") : new JsonArray())
                    shared |= contains(vod, "genres", genre.getAsLong());
                if (shared && v != vod && !v.getAsJsonObject("metadata").has("series_id"))
                    g.getAsJsonArray("items").add(wrap("vod", v.get("id")));
            }
            return g;
        }
        throw fail(404, "not_found", "unknown_group", "No group " + id);
    }


    /** One dranoto item of a group's data entry: {vod: id}, {live: channel id} or {group: group id}. */
    private JsonObject item(JsonObject account, JsonObject ref) {
        if (ref.has("vod"))
            return wrap("vod", vodWire(account, find("vod", ref.get("vod").getAsLong(), "vod")));
        if (ref.has("live"))
            return wrap("live", channelWire(account, find("channels", ref.get("live").getAsLong(), "channel")));
        return wrap("group", wire(group(ref.get("group").getAsString()), "items"));
    }

    private JsonObject page(List<JsonObject> items, Call c) {
        int offset = Math.max(0, c.i("page[offset]")), limit = c.i("page[limit]") > 0 ? c.i("page[limit]") : 10;
        JsonArray out = new JsonArray();
        items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())).forEach(out::add);
        JsonObject o = new JsonObject();
        o.addProperty("next_offset", offset + out.size());
        o.addProperty("total", items.size());
        o.add("items", out);
        return o;
    }

    private static String title(JsonObject o) {
        return o.has("name") ? o.get("name").getAsString() : o.getAsJsonObject("metadata").get("title").getAsString();
    }

    private JsonObject productWire(JsonObject account, JsonObject product) {
        JsonObject o = wire(product, "channels", "vod_providers", "tvods");
        boolean owned = contains(account, "products", product.get("id").getAsLong());
        o.addProperty("subscribed", owned);
        o.addProperty("valid_until", owned ? started + 30 * 86400 : 0);
        return o;
    }

    /** An error of the product API, in its own form {success, error (a number), error_description}. */
    private static Fail productFail(int status, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", status);
        o.addProperty("error_description", description);
        return new Fail(status, o);
    }

    private void catalogueRoutes() {
        route("GET", "box4\\.0/vod/(\\d+)/next", c -> {
            JsonObject meta = find("vod", c.pathL(1), "vod").getAsJsonObject("metadata");
            JsonObject next = null;
            if (meta.has("series_id"))
                for (JsonObject v : list(data.getAsJsonArray("vod"))) {
                    JsonObject m = v.getAsJsonObject("metadata");
                    if (m.has("series_id") && m.get("series_id").equals(meta.get("series_id")) && episode(m) > episode(meta)
                            && (next == null || episode(m) < episode(next.getAsJsonObject("metadata"))))
                        next = v;
                }
            if (next == null)
                throw fail(404, "not_found", "no_next_item", "No next episode after " + c.pathL(1));
            return vodWire(c.account, next);
        });
        route("GET", "box4\\.0/vod/(\\d+)/play", c -> {
            JsonObject vod = find("vod", c.pathL(1), "vod");
            if (!vodWire(c.account, vod).get("subscribed").getAsBoolean())
                throw fail(403, "access_denied", "not_subscribed", "This title has not been bought");
            return vod.get("play");
        });
        route("GET", "box4\\.0/vodcontent/id/(\\d+)/sprites", c -> {
            JsonObject vod = find("vod", c.pathL(1), "vod");
            return sprites(0, vod.get("duration").getAsLong(), base + "media/sprites/vod/" + vod.get("id") + "/");
        });
        route("GET", "box4\\.0/dranoto/([^/]+)", c -> {
            JsonObject group = group(c.path.group(1));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject ref : list(group.getAsJsonArray("items")))
                items.add(item(c.account, ref));
            JsonObject o = page(items, c);
            if (Boolean.parseBoolean(c.p("add_ellipsis")) && o.get("next_offset").getAsInt() < items.size()) {
                JsonObject more = wire(group, "items");
                more.addProperty("type", "more");
                o.getAsJsonArray("items").add(wrap("group", more));
            }
            return o;
        });
        route("GET", "box4\\.0/search-v2", c -> {
            String[] words = c.p("filter[query]").toLowerCase(Locale.ROOT).trim().split("\\s+");
            List<JsonObject> items = new ArrayList<>();
            JsonArray suggestions = new JsonArray();
            List<JsonObject> candidates = new ArrayList<>();
            for (JsonObject v : list(data.getAsJsonArray("vod")))
                candidates.add(wrap("vod", vodWire(c.account, v)));
            for (JsonObject ch : list(data.getAsJsonArray("channels")))
                candidates.add(wrap("live", channelWire(c.account, ch)));
            for (JsonObject g : list(data.getAsJsonArray("groups")))
                if ("series".equals(g.has("type") ? g.get("type").getAsString() : ""))
                    candidates.add(wrap("group", wire(g, "items")));
            for (JsonObject candidate : candidates) {
                JsonObject found = candidate.entrySet().iterator().next().getValue().getAsJsonObject();
                String title = title(found), text = title;
                // A film is also found by the names of its people
                for (String people : new String[]{"actors", "directors", "writers"})
                    if (found.has("metadata") && found.getAsJsonObject("metadata").has(people))
                        for (JsonObject person : list(found.getAsJsonObject("metadata").getAsJsonArray(people)))
                            text += " " + person.get("name").getAsString();
                boolean match = !words[0].isEmpty();
                for (String w : words)
                    match &= text.toLowerCase(Locale.ROOT).contains(w);
                if (match) {
                    items.add(candidate);
                    if (suggestions.size() < c.i("filter[suggestions]"))
                        suggestions.add(title);
                }
            }
            JsonObject o = page(items, c);
            o.add("suggestions", suggestions);
            return o;
        });
        route("GET", "box4\\.0/v2/torteria/product_groups", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : list(data.getAsJsonArray("product_groups"))) {
                JsonArray products = new JsonArray();
                for (JsonElement id : g.getAsJsonArray("products")) {
                    JsonObject product = find("products", id.getAsLong(), "product");
                    if ((c.p("filter[chid]").isEmpty() || contains(product, "channels", c.l("filter[chid]")))
                            && (c.p("filter[vodprovid]").isEmpty() || contains(product, "vod_providers", c.l("filter[vodprovid]")))
                            && (c.p("filter[tvodid]").isEmpty() || contains(product, "tvods", c.l("filter[tvodid]"))))
                        products.add(productWire(c.account, product));
                }
                if (!products.isEmpty()) {
                    JsonObject o = wire(g, "products");
                    o.add("products", products);
                    out.add(o);
                }
            }
            return out;
        });
        route("GET", "box4\\.0/v2/torteria/product_items", c -> {
            JsonObject product = find("products", c.l("id"), "product");
            JsonArray out = new JsonArray();
            for (JsonObject ch : list(data.getAsJsonArray("channels")))
                if (contains(product, "channels", ch.get("id").getAsLong())) {
                    JsonObject o = new JsonObject();
                    o.add("id", ch.get("id"));
                    o.add("title", ch.get("name"));
                    o.add("poster", ch.get("logo"));
                    out.add(o);
                }
            for (JsonObject v : list(data.getAsJsonArray("vod")))
                if (contains(product, "tvods", v.get("id").getAsLong()) || contains(product, "vod_providers", v.get("provider_id").getAsLong())) {
                    JsonObject o = new JsonObject();
                    o.add("id", v.get("id"));
                    o.add("title", v.getAsJsonObject("metadata").get("title"));
                    o.add("description", v.getAsJsonObject("metadata").get("description"));
                    o.add("poster", v.get("logo"));
                    out.add(o);
                }
            return out;
        });
        route("POST", "box4\\.0/v2/torteria/subscribe", c -> {
            throw productFail(402, "Payment required: purchases are not available");
        });
        route("POST", "box4\\.0/v2/torteria/subscribe_tvod", c -> {
            throw productFail(402, "Payment required: purchases are not available");
        });
        route("DELETE", "box4\\.0/v2/torteria/subscribe", c -> {
            if (!c.account.getAsJsonArray("products").remove(new JsonPrimitive(c.l("id"))))
                throw productFail(404, "Product " + c.l("id") + " is not subscribed");
            JsonObject product = find("products", c.l("id"), "product");
            JsonObject gone = new JsonObject();
            gone.add("chid", product.has("channels") ? product.get("channels") : new JsonArray());
            gone.add("vodprovid", product.has("vod_providers") ? product.get("vod_providers") : new JsonArray());
            gone.add("tvodid", product.has("tvods") ? product.get("tvods") : new JsonArray());
            return wrap("unsubscribed", gone);
        });
    }

    private static long episode(JsonObject meta) {
        return (meta.has("season_no") ? meta.get("season_no").getAsLong() : 0) * 10000 + (meta.has("episode_no") ? meta.get("episode_no").getAsLong() : 0);
    }
}
