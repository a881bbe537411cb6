/*
 * Stand-in for the SDP server of the mobile program: the server behind tv/caldalin/android/sdk
 * (the /api/v1/ calls the DAOs make), run on this machine. It links devices to accounts, checks
 * each call's device (X-Device-UID header) and keeps profiles, reminders, favourites, bookmarks,
 * media positions, audio tracks, recordings, message states, notifications, commands sent to
 * boxes and the statistics it receives while it runs, seeded from sdp-data.json; the guide is
 * generated around the current time from the data file's programme templates. Billing is not
 * stood in for: purchase and subscribe always answer unpaid. Media URLs answer a short tone
 * (WAV) and images a plain square (PNG); DRM license servers are not stood in for.
 *
 * Standalone: java -cp <test class path> standin.mobile.Sdp [port]   (default 18090;
 *             -Dstandin.mobile.data=<file> names another data file)
 * Tests: Sdp sdp = Sdp.start(18090); ... sdp.notify(uid, "command?..."); sdp.stop();
 *
 * Calls (GET /api/v1/<path>; the device in the X-Device-UID header; all but the first four need a
 * linked device, else 401 {code 77101, additional {demoAvailable}}). Answers: {"list":[..]},
 * {"single":{..}}, {"result":{..}} or {"code":1,"message":"OK"}; refusals an HTTP error status with
 * {"code","message"}. The paths the first commit shows are messages/*, metacontent/* and
 * check_minimal_version; the others are this stand-in's choice.
 *   check_minimal_version uid,board,version -> {minimalVersion, blockAuth}
 *   authorize uid,deviceType,version,demo -> single ServiceAccount (401 208: version too old)
 *   authorize/token uid,token -> single ServiceAccount (oss: true), links the device to the token's
 *     account
 *   multiroom/link login,password -> OK, links the device (403 1006: wrong login or password)
 *   multiroom/unlink, multiroom/devices -> OK, list Device
 *   settings -> result DeviceSetting
 *   services/list lang, services/subscribe_options serviceId -> list Service, list SubscribeOption
 *   services/subscribe (402 unpaid), services/unsubscribe serviceId,optionId,removePrevious -> OK
 *   profiles/list, profiles/create|update [id],name,pin,pinEnable,currentAccessLevelId,
 *     vodPurchaseRights,servicesPurchaseRights, profiles/delete|set_current id
 *   reminders/list|create|delete profileId[,id=ids] -> list of programme ids, OK
 *   favorites/get|set type,profileId[,values=ids] -> single FavoriteItem, OK
 *   bookmarks/list|set|delete profileId[,contentId,type,value,comment] -> list Bookmark, OK
 *   media_positions/list|set profileId[,contentId,type,action,value] -> list MediaPosition, OK
 *   audio_tracks/list|set profileId[,contentId,type,langCode,codec,channel,name,extra]
 *   channel/subjects, channel/list lang -> list ChannelSubject, list Channel
 *   epg/list channelId=ids,start,end (epoch ms),from,to -> list EPG by channel and start
 *   epg/get id=ids -> list EPG; epg/get_dsc id -> result {id: text}
 *   catchup/list from,to,end (epoch s) -> list EPG of catch-up channels ended by end, newest first
 *   drm/token drmId,drmType,contentType,contentId,assetId,action -> single DRMToken
 *   npvr/quota, npvr/list -> list QuotaStatus (seconds), list NPVRRecord
 *   npvr/create epgId -> single NPVRRecord (403 403: past the quota); npvr/create_series epgId ->
 *     list NPVRRecord (the episodes that fit in the quota)
 *   npvr/delete id, npvr/cancel_series seriesNumber -> OK (the coming episodes the series added go;
 *     the programme the series was asked for stays)
 *   metacontent/list lang,type,text,genreId,groupId,year,providerId,countryId,accessLevelId,
 *     genreALevelId,from,to,sort | lang,id=ids -> list MetaContent (no description)
 *   metacontent/details id=ids -> single (one id) or list MetaContent; metacontent/get_dsc id
 *   metacontent/seasons seriesId, metacontent/episodes seasonId (from,to) -> list MetaContent
 *   metacontent/purchaseOffer id,showChildOffers -> list PurchaseOffer (active: bought)
 *   metacontent/purchase profileId,purchaseOfferId -> 402 unpaid; metacontent/purchaseAvailable
 *   dictionary/list name, dictionary/years -> list Dictionary, list YearRange
 *   dictionary/filter dictionary,genreId,rubricId,countryId,providerId,accessLevelId,type -> ids
 *   messages/list, messages/get id, messages/set_status id,status
 *   notifications/poll uid,topics -> list of notification strings (waits up to 20 s)
 *   notifications/send uid,message -> OK; notifications/commands -> what was sent
 *   statistics/event csi,event,..., statistics/metacontent_action profileId,actionType,assetId,
 *     statistics/list -> what was received
 * The operator's web log-in (OAuth authorization code) on the same host, outside /api/v1/:
 *   GET /auth/oauth/authorize redirect_uri -> the log-in form; POST it (login, password,
 *     redirect_uri) -> 302 to redirect_uri?code=..., for an account that has operator tokens
 *   POST /auth/oauth/token code,grant_type=authorization_code | refresh_token,grant_type=refresh_token
 *     -> {access_token (the account's token), token_type, refresh_token, expires_in, scope}
 *   GET /auth/subscribe refresh_token -> the account's subscription page
 */
package standin.mobile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class Sdp {
    public static final int DEFAULT_PORT = 18090;
    /** The guide repeats each channel's templates from this instant (2024-01-01 00:00 UTC). */
    static final long EPOCH_MS = 1704067200000L;
    /** A programme's id is its channel id times this, plus its start in minutes since EPOCH_MS. */
    static final long ID_STRIDE = 10_000_000L;
    static final long MINUTE = 60_000L;
    /** How long a notification poll waits for a notification. */
    static final long POLL_WAIT_MS = 20_000L;

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<Long, JsonObject> content = new LinkedHashMap<>();
    /** device uid (lower case) to the login of its account */
    private final Map<String, String> links = new HashMap<>();
    /** per account login, or login:profileId */
    private final Map<String, Set<Long>> reminders = new HashMap<>();
    private final Map<String, JsonArray> favorites = new HashMap<>();
    private final Map<String, List<JsonObject>> bookmarks = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> mediaPositions = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> audioTracks = new HashMap<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, Map<Long, Integer>> messageStates = new HashMap<>();
    private final Map<String, String> currentProfiles = new HashMap<>();
    private final Map<String, Deque<String>> notifications = new HashMap<>();
    private final List<JsonObject> commands = new ArrayList<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    /** one-time codes of the web log-in, and refresh tokens, to the login of their account */
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private long nextId = 5000;

    interface Route {
        Object answer(Call call) throws Refusal;
    }

    /** An SDP refusal: HTTP status and {code, message, additional}. */
    static final class Refusal extends Exception {
        final int status;
        final int code;
        final JsonObject additional;

        Refusal(int status, int code, String message, JsonObject additional) {
            super(message);
            this.status = status;
            this.code = code;
            this.additional = additional;
        }

        Refusal(int status, int code, String message) {
            this(status, code, message, null);
        }
    }

    /** One request: its query, its device and, once linked, the device's account. */
    final class Call {
        final Map<String, String> query;
        final String uid;
        final JsonObject account;

        Call(Map<String, String> query, String uid) {
            this.query = query;
            this.uid = uid;
            this.account = uid == null ? null : accounts.get(links.get(uid.toLowerCase(Locale.ROOT)));
        }

        String text(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        long number(String name, long fallback) {
            String value = text(name);
            return value == null ? fallback : Long.parseLong(value);
        }

        List<Long> ids(String name) {
            List<Long> ids = new ArrayList<>();
            String value = text(name);
            if (value != null) {
                for (String part : value.split(",")) {
                    if (!part.isBlank()) {
                        ids.add(Long.parseLong(part.trim()));
                    }
                }
            }
            return ids;
        }

        String login() {
            return account.get("login").getAsString();
        }

        /** Key of per-profile state: the profile of the request, else the current one. */
        String profileKey() {
            String profile = text("profileId");
            return login() + ":" + (profile != null ? profile : currentProfiles.getOrDefault(login(), "0"));
        }
    }

    private Sdp(int port, Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = JsonParser.parseString(Files.readString(dataFile).replace("{base}", base)).getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("login").getAsString(), account.getAsJsonObject());
        }
        for (JsonElement item : data.getAsJsonArray("metacontent")) {
            content.put(item.getAsJsonObject().get("id").getAsLong(), item.getAsJsonObject());
        }
        routes();
        server.createContext("/", this::handle);
        // a thread for each call: a notification poll holds its own for up to 20 s
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static Sdp start(int port) throws IOException {
        Path dataFile = Path.of(System.getProperty("standin.mobile.data", "stubs/servers/standin/mobile/sdp-data.json"));
        Sdp sdp = new Sdp(port, dataFile);
        sdp.server.start();
        return sdp;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Queues a push notification for the device, as the SDP does for its own events. */
    public synchronized void notify(String uid, String notification) {
        notifications.computeIfAbsent(uid.toLowerCase(Locale.ROOT), k -> new ArrayDeque<>()).add(notification);
        notifyAll();
    }

    /** Queues the notification for the account's other linked devices. */
    private void notifyOthers(Call call, String notification) {
        for (Map.Entry<String, String> link : links.entrySet()) {
            if (link.getValue().equals(call.login()) && !link.getKey().equalsIgnoreCase(call.uid)) {
                notify(link.getKey(), notification);
            }
        }
    }

    /** Commands sent to other devices, in order: {uid, message, time}. */
    public synchronized List<JsonObject> commands() {
        return new ArrayList<>(commands);
    }

    /** The care statistics received, each with its query parameters, kind and sending device. */
    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(statistics);
    }

    public static void main(String[] args) throws IOException {
        Sdp sdp = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("SDP stand-in on http://127.0.0.1:" + sdp.port() + "/api/v1/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        // read from the raw target, so that a base URL ending in '/' ("//api/v1/...") still matches
        String target = exchange.getRequestURI().toString();
        int question = target.indexOf('?');
        String path = (question < 0 ? target : target.substring(0, question)).replaceAll("/{2,}", "/");
        Map<String, String> query = parseQuery(question < 0 ? null : target.substring(question + 1));
        try {
            if (path.startsWith("/media/")) {
                media(exchange, path);
                return;
            }
            if (path.startsWith("/auth/")) {
                webLogIn(exchange, path, query);
                return;
            }
            Route route = path.startsWith("/api/v1/") ? routes.get(path.substring("/api/v1/".length())) : null;
            if (route == null) {
                throw new Refusal(404, 404, "No such call: " + path);
            }
            Object answer;
            if (path.endsWith("notifications/poll")) {
                answer = route.answer(new Call(query, exchange.getRequestHeaders().getFirst("X-Device-UID")));
            } else {
                synchronized (this) {
                    answer = route.answer(new Call(query, exchange.getRequestHeaders().getFirst("X-Device-UID")));
                }
            }
            send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Refusal refusal) {
            JsonObject body = new JsonObject();
            body.addProperty("code", refusal.code);
            body.addProperty("message", refusal.getMessage());
            if (refusal.additional != null) {
                body.add("additional", refusal.additional);
            }
            send(exchange, refusal.status, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject body = new JsonObject();
            body.addProperty("code", 400);
            body.addProperty("message", "Bad request: " + e);
            send(exchange, 400, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    // ---------------------------------------------------------------- operator's web log-in

    private synchronized void webLogIn(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            query = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        String redirect = query.getOrDefault("redirect_uri", "");
        if (path.equals("/auth/oauth/authorize") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject account = accounts.get(query.getOrDefault("login", ""));
            if (account != null && account.get("password").getAsString().equals(query.get("password"))
                    && account.getAsJsonArray("tokens").size() > 0) {
                String code = UUID.randomUUID().toString();
                authCodes.put(code, account.get("login").getAsString());
                exchange.getResponseHeaders().set("Location", redirect + "?code=" + code);
                send(exchange, 302, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/html", logInForm(redirect, "Wrong login or password").getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/auth/oauth/authorize")) {
            send(exchange, 200, "text/html", logInForm(redirect, "").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/auth/oauth/token")) {
            String login = "refresh_token".equals(query.get("grant_type"))
                    ? refreshTokens.get(query.getOrDefault("refresh_token", ""))
                    : authCodes.remove(query.getOrDefault("code", ""));
            if (login == null) {
                send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String refresh = "refresh-" + UUID.randomUUID();
            refreshTokens.put(refresh, login);
            JsonObject token = new JsonObject();
            token.add("access_token", accounts.get(login).getAsJsonArray("tokens").get(0));
            token.addProperty("token_type", "bearer");
            token.addProperty("refresh_token", refresh);
            token.addProperty("expires_in", "3600");
            token.addProperty("scope", "ott");
            send(exchange, 200, "application/json", gson.toJson(token).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/auth/subscribe") && refreshTokens.containsKey(query.getOrDefault("refresh_token", ""))) {
            StringBuilder page = new StringBuilder("<html><body><h1>Subscriptions</h1><ul>");
            JsonArray subscribed = accounts.get(refreshTokens.get(query.get("refresh_token"))).getAsJsonArray("services");
            for (JsonElement service : data.getAsJsonArray("services")) {
                JsonObject item = service.getAsJsonObject();
                page.append("<li>").append(item.get("name").getAsString())
                        .append(subscribed.contains(item.get("id")) ? " (subscribed)" : "").append("</li>");
            }
            send(exchange, 200, "text/html", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String logInForm(String redirect, String error) {
        return "<html><body><form method=\"post\" action=\"/auth/oauth/authorize\">"
                + "<p>" + error + "</p><input name=\"login\"><input name=\"password\" type=\"password\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("\"", "&quot;") + "\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    /** A ten-second tone for sound and video URLs, a plain square for images. */
    private static void media(HttpExchange exchange, String path) throws IOException {
        if (path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        int rate = 8000;
        int samples = rate * 10;
        ByteArrayOutputStream wav = new ByteArrayOutputStream(44 + samples);
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 36 + samples);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 16);
        writeShort(wav, 1);
        writeShort(wav, 1);
        writeInt(wav, rate);
        writeInt(wav, rate);
        writeShort(wav, 1);
        writeShort(wav, 8);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, samples);
        double pitch = 220 + (path.hashCode() & 0xff);
        for (int i = 0; i < samples; i++) {
            wav.write(128 + (int) (40 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        send(exchange, 200, "audio/wav", wav.toByteArray());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xffff);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }

    // ---------------------------------------------------------------- answers

    private JsonObject list(Iterable<?> items) {
        JsonObject answer = new JsonObject();
        answer.add("list", gson.toJsonTree(items));
        return answer;
    }

    private static JsonObject single(JsonElement item) {
        JsonObject answer = new JsonObject();
        answer.add("single", item == null ? JsonNull.INSTANCE : item);
        return answer;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("message", "OK");
        return answer;
    }

    private static <T> List<T> page(List<T> items, Call call) {
        int from = (int) Math.min(items.size(), Math.max(0, call.number("from", 0)));
        int to = (int) Math.min(items.size(), Math.max(from, call.number("to", items.size())));
        return new ArrayList<>(items.subList(from, to));
    }

    private static Refusal notLinked() {
        JsonObject additional = new JsonObject();
        additional.addProperty("demoAvailable", "true");
        return new Refusal(401, 77101, "The device is not linked to an account", additional);
    }

    /** A route for a linked device only. */
    private void linked(String path, Route route) {
        routes.put(path, call -> {
            if (call.account == null) {
                throw notLinked();
            }
            return route.answer(call);
        });
    }

    private void routes() {
        routes.put("check_minimal_version", call -> {
            JsonObject answer = new JsonObject();
            answer.add("minimalVersion", data.get("minimalVersion"));
            answer.add("blockAuth", data.get("blockAuth"));
            return answer;
        });
        routes.put("authorize", this::authorize);
        routes.put("authorize/token", call -> {
            String token = call.text("token");
            for (JsonObject account : accounts.values()) {
                if (token != null && account.getAsJsonArray("tokens").contains(new JsonPrimitive(token))) {
                    links.put(call.text("uid").toLowerCase(Locale.ROOT), account.get("login").getAsString());
                    JsonObject view = accountView(account);
                    // signed in with the operator's token: an account of the operator's systems
                    view.addProperty("oss", true);
                    return single(view);
                }
            }
            throw notLinked();
        });
        routes.put("multiroom/link", call -> {
            JsonObject account = accounts.get(String.valueOf(call.text("login")));
            if (account == null || account.get("demo").getAsBoolean()
                    || !account.get("password").getAsString().equals(call.text("password"))) {
                throw new Refusal(403, 1006, "Wrong login or password");
            }
            if (call.uid == null) {
                throw new Refusal(400, 400, "No device");
            }
            links.put(call.uid.toLowerCase(Locale.ROOT), account.get("login").getAsString());
            return ok();
        });
        linked("multiroom/unlink", call -> {
            links.remove(call.uid.toLowerCase(Locale.ROOT));
            return ok();
        });
        linked("multiroom/devices", call -> {
            List<JsonElement> devices = new ArrayList<>();
            call.account.getAsJsonArray("devices").forEach(devices::add);
            for (Map.Entry<String, String> link : links.entrySet()) {
                if (link.getValue().equals(call.login())) {
                    JsonObject device = new JsonObject();
                    device.addProperty("uid", link.getKey());
                    device.addProperty("deviceType", "ANDROID");
                    device.addProperty("terminalName", "Mobile " + link.getKey());
                    device.addProperty("playing", false);
                    devices.add(device);
                }
            }
            return list(devices);
        });
        linked("settings", call -> {
            JsonObject answer = new JsonObject();
            answer.add("result", data.get("settings"));
            return answer;
        });
        linked("services/list", call -> {
            List<JsonObject> services = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("services")) {
                JsonObject service = element.getAsJsonObject().deepCopy();
                service.addProperty("active", call.account.getAsJsonArray("services").contains(service.get("id")));
                services.add(service);
            }
            return list(services);
        });
        linked("services/subscribe_options", call -> {
            JsonElement options = data.getAsJsonObject("subscribeOptions").get(String.valueOf(call.number("serviceId", 0)));
            return list(options == null ? new JsonArray() : options.getAsJsonArray());
        });
        linked("services/subscribe", call -> {
            throw unpaid();
        });
        linked("services/unsubscribe", call -> {
            if (!call.account.getAsJsonArray("services").remove(new JsonPrimitive(call.number("serviceId", 0)))) {
                throw new Refusal(404, 404, "The service is not subscribed");
            }
            notify(call.uid, "command?commandType=Control&commandName=reloadServices");
            notifyOthers(call, "command?commandType=Control&commandName=reloadServices");
            return ok();
        });
        profileRoutes();
        personalRoutes();
        channelRoutes();
        contentRoutes();
        notificationRoutes();
    }

    /** The account as the SDP sends it: without password, tokens and the kept lists. */
    private static JsonObject accountView(JsonObject account) {
        JsonObject view = new JsonObject();
        for (String key : List.of("login", "serviceAccountNumber", "serviceAccountState", "currency", "locationId",
                "isTest", "productOfferId", "multiroom", "demo")) {
            view.add(key, account.get(key));
        }
        view.addProperty("unixtime", System.currentTimeMillis());
        return view;
    }

    private Object authorize(Call call) throws Refusal {
        String uid = call.text("uid");
        if (uid == null) {
            throw new Refusal(400, 400, "No uid");
        }
        if (data.get("blockAuth").getAsBoolean() && older(call.text("version"), data.get("minimalVersion").getAsString())) {
            throw new Refusal(401, 208, "This version of the application is no longer supported");
        }
        if ("true".equals(call.text("demo"))) {
            links.put(uid.toLowerCase(Locale.ROOT), data.get("demoAccount").getAsString());
        }
        JsonObject account = accounts.get(links.get(uid.toLowerCase(Locale.ROOT)));
        if (account == null) {
            throw notLinked();
        }
        return single(accountView(account));
    }

    /** Whether version (such as "5.7.1(45)") is older than minimal, compared number by number. */
    static boolean older(String version, String minimal) {
        if (version == null) {
            return true;
        }
        String[] mine = version.replaceAll("\\(.*", "").split("\\.");
        String[] other = minimal.split("\\.");
        for (int i = 0; i < Math.max(mine.length, other.length); i++) {
            long a = i < mine.length && !mine[i].replaceAll("\\D", "").isEmpty() ? Long.parseLong(mine[i].replaceAll("\\D", "")) : 0;
            long b = i < other.length ? Long.parseLong(other[i].replaceAll("\\D", "")) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static Refusal unpaid() {
        return new Refusal(402, 402, "Payment required: the purchase was not paid");
    }

    private JsonObject profile(Call call, long id) throws Refusal {
        for (JsonElement profile : call.account.getAsJsonArray("profiles")) {
            if (profile.getAsJsonObject().get("id").getAsLong() == id) {
                return profile.getAsJsonObject();
            }
        }
        throw new Refusal(404, 404, "No such profile");
    }

    private static void setProfileFields(JsonObject profile, Call call) {
        for (String key : List.of("name", "pin")) {
            if (call.query.containsKey(key)) {
                profile.addProperty(key, call.query.get(key));
            }
        }
        if (call.text("pinEnable") != null) {
            profile.addProperty("pinEnable", Boolean.parseBoolean(call.text("pinEnable")));
        }
        for (String key : List.of("currentAccessLevelId", "vodPurchaseRights", "servicesPurchaseRights")) {
            if (call.text(key) != null) {
                profile.addProperty(key, call.number(key, 0));
            }
        }
    }

    private void profileRoutes() {
        linked("profiles/list", call -> list(call.account.getAsJsonArray("profiles")));
        linked("profiles/create", call -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("id", nextId++);
            profile.addProperty("pinEnable", false);
            profile.addProperty("vodPurchaseRights", 1);
            profile.addProperty("servicesPurchaseRights", 1);
            setProfileFields(profile, call);
            call.account.getAsJsonArray("profiles").add(profile);
            return single(profile);
        });
        linked("profiles/update", call -> {
            setProfileFields(profile(call, call.number("id", -1)), call);
            return ok();
        });
        linked("profiles/delete", call -> {
            JsonArray profiles = call.account.getAsJsonArray("profiles");
            if (profiles.size() == 1) {
                throw new Refusal(409, 409, "The last profile cannot be deleted");
            }
            profiles.remove(profile(call, call.number("id", -1)));
            return ok();
        });
        linked("profiles/set_current", call -> {
            currentProfiles.put(call.login(), String.valueOf(profile(call, call.number("id", -1)).get("id")));
            return ok();
        });
    }

    /** Reminders, favourites, bookmarks, media positions and audio tracks of a profile. */
    private void personalRoutes() {
        linked("reminders/list", call -> list(reminders.getOrDefault(call.profileKey(), Set.of())));
        linked("reminders/create", call -> {
            for (long id : call.ids("id")) {
                programme(id);
            }
            reminders.computeIfAbsent(call.profileKey(), k -> new LinkedHashSet<>()).addAll(call.ids("id"));
            notifyOthers(call, "command?commandType=Control&commandName=reloadReminders");
            return ok();
        });
        linked("reminders/delete", call -> {
            reminders.getOrDefault(call.profileKey(), new LinkedHashSet<>()).removeAll(call.ids("id"));
            notifyOthers(call, "command?commandType=Control&commandName=reloadReminders");
            return ok();
        });
        linked("favorites/get", call -> {
            JsonObject item = new JsonObject();
            item.addProperty("profileId", call.text("profileId"));
            item.addProperty("type", call.text("type"));
            item.add("values", favorites.getOrDefault(call.profileKey() + ":" + call.text("type"), new JsonArray()));
            return single(item);
        });
        linked("favorites/set", call -> {
            favorites.put(call.profileKey() + ":" + call.text("type"), gson.toJsonTree(call.ids("values")).getAsJsonArray());
            notifyOthers(call, "command?commandType=Control&commandName="
                    + ("Channels".equals(call.text("type")) ? "reloadFavoriteChannels" : "reloadFavoriteMovies"));
            return ok();
        });
        linked("bookmarks/list", call -> list(bookmarks.getOrDefault(call.profileKey(), List.of())));
        linked("bookmarks/set", call -> {
            JsonObject bookmark = new JsonObject();
            bookmark.addProperty("contentId", call.number("contentId", 0));
            bookmark.addProperty("type", call.text("type"));
            bookmark.addProperty("value", call.number("value", 0));
            bookmark.addProperty("profileId", call.number("profileId", 0));
            bookmark.addProperty("comment", call.query.getOrDefault("comment", ""));
            bookmark.addProperty("uuid", call.uid);
            bookmark.addProperty("updateTime", System.currentTimeMillis());
            bookmarks.computeIfAbsent(call.profileKey(), k -> new ArrayList<>()).add(bookmark);
            return ok();
        });
        linked("bookmarks/delete", call -> {
            long contentId = call.number("contentId", 0);
            long value = call.number("value", 0);
            bookmarks.getOrDefault(call.profileKey(), new ArrayList<>()).removeIf(
                    b -> b.get("contentId").getAsLong() == contentId && b.get("value").getAsLong() == value);
            return ok();
        });
        linked("media_positions/list", call -> list(mediaPositions.getOrDefault(call.profileKey(), Map.of()).values()));
        linked("media_positions/set", call -> {
            JsonObject position = new JsonObject();
            for (String key : List.of("contentId", "type", "action")) {
                position.addProperty(key, call.text(key));
            }
            position.addProperty("value", call.number("value", 0));
            position.addProperty("profile", call.text("profileId"));
            position.addProperty("resourceId", call.uid);
            position.addProperty("date", System.currentTimeMillis());
            mediaPositions.computeIfAbsent(call.profileKey(), k -> new LinkedHashMap<>()).put(call.text("contentId"), position);
            return ok();
        });
        linked("audio_tracks/list", call -> list(audioTracks.getOrDefault(call.profileKey(), Map.of()).values()));
        linked("audio_tracks/set", call -> {
            JsonObject track = new JsonObject();
            track.addProperty("contentId", call.number("contentId", 0));
            track.addProperty("profileId", call.number("profileId", 0));
            for (String key : List.of("type", "langCode", "codec", "channel", "name", "extra")) {
                track.addProperty(key, call.text(key));
            }
            track.addProperty("uuid", call.uid);
            track.addProperty("time", System.currentTimeMillis() / 1000);
            audioTracks.computeIfAbsent(call.profileKey(), k -> new LinkedHashMap<>()).put(call.text("contentId"), track);
            return ok();
        });
    }

    // ---------------------------------------------------------------- channels and guide

    private JsonObject channel(long id) throws Refusal {
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            if (channel.getAsJsonObject().get("id").getAsLong() == id) {
                return channel.getAsJsonObject();
            }
        }
        throw new Refusal(404, 404, "No such channel: " + id);
    }

    /** The programmes of the channel that overlap [fromMs, toMs), generated from its templates. */
    private List<JsonObject> programmes(JsonObject channel, long fromMs, long toMs) {
        JsonArray templates = data.getAsJsonObject("guides").getAsJsonArray(channel.get("guide").getAsString());
        long cycle = 0;
        for (JsonElement template : templates) {
            cycle += template.getAsJsonObject().get("minutes").getAsLong() * MINUTE;
        }
        List<JsonObject> result = new ArrayList<>();
        long start = EPOCH_MS + Math.floorDiv(fromMs - EPOCH_MS, cycle) * cycle;
        while (start < toMs) {
            for (JsonElement element : templates) {
                JsonObject template = element.getAsJsonObject();
                long end = start + template.get("minutes").getAsLong() * MINUTE;
                if (end > fromMs && start < toMs) {
                    long channelId = channel.get("id").getAsLong();
                    JsonObject epg = new JsonObject();
                    epg.addProperty("id", channelId * ID_STRIDE + (start - EPOCH_MS) / MINUTE);
                    epg.addProperty("channelId", channelId);
                    epg.add("name", template.get("name"));
                    epg.add("description", template.get("description"));
                    epg.addProperty("startDate", start);
                    epg.addProperty("endDate", end);
                    epg.add("accessLevelId", template.get("accessLevelId"));
                    epg.add("logo", channel.get("logo"));
                    epg.add("seriesNumber", template.get("seriesNumber"));
                    epg.addProperty("recordable", channel.get("npvrActive").getAsBoolean());
                    epg.addProperty("recSeries", template.has("seriesNumber"));
                    result.add(epg);
                }
                start = end;
            }
        }
        return result;
    }

    /** The programme with the id, which names its channel and its start. */
    private JsonObject programme(long id) throws Refusal {
        long start = EPOCH_MS + (id % ID_STRIDE) * MINUTE;
        for (JsonObject epg : programmes(channel(id / ID_STRIDE), start, start + 1)) {
            if (epg.get("id").getAsLong() == id) {
                return epg;
            }
        }
        throw new Refusal(404, 404, "No such programme: " + id);
    }

    private void channelRoutes() {
        linked("channel/subjects", call -> list(data.getAsJsonArray("channelSubjects")));
        linked("channel/list", call -> list(data.getAsJsonArray("channels")));
        linked("epg/list", call -> {
            long now = System.currentTimeMillis();
            long from = call.number("start", now - 24 * 60 * MINUTE);
            long to = call.number("end", now + 24 * 60 * MINUTE);
            List<Long> ids = call.ids("channelId");
            List<JsonObject> epgs = new ArrayList<>();
            for (JsonElement channel : data.getAsJsonArray("channels")) {
                if (ids.isEmpty() || ids.contains(channel.getAsJsonObject().get("id").getAsLong())) {
                    epgs.addAll(programmes(channel.getAsJsonObject(), from, to));
                }
            }
            return list(page(epgs, call));
        });
        linked("epg/get", call -> {
            List<JsonObject> epgs = new ArrayList<>();
            for (long id : call.ids("id")) {
                epgs.add(programme(id));
            }
            return list(epgs);
        });
        linked("epg/get_dsc", call -> {
            JsonObject result = new JsonObject();
            long id = call.number("id", 0);
            result.add(String.valueOf(id), programme(id).get("description"));
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            return answer;
        });
        linked("catchup/list", call -> {
            long now = System.currentTimeMillis();
            long end = Math.min(now, call.number("end", now / 1000) * 1000);
            List<JsonObject> epgs = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("channels")) {
                JsonObject channel = element.getAsJsonObject();
                long duration = channel.get("tstvDuration").getAsLong();
                if (channel.get("tstvActive").getAsBoolean()) {
                    epgs.addAll(programmes(channel, duration == -1 ? now - 7 * 24 * 60 * MINUTE : now - duration * 1000, end));
                }
            }
            // the programmes on air are not in the archive yet
            epgs.removeIf(e -> e.get("endDate").getAsLong() > end);
            epgs.sort(Comparator.comparingLong((JsonObject e) -> e.get("startDate").getAsLong()).reversed());
            return list(page(epgs, call));
        });
        linked("drm/token", call -> {
            JsonObject token = new JsonObject();
            token.addProperty("token", UUID.nameUUIDFromBytes((call.login() + ":" + call.text("contentType") + ":"
                    + call.text("contentId") + ":" + call.text("action")).getBytes(StandardCharsets.UTF_8)).toString());
            JsonArray servers = new JsonArray();
            for (JsonElement drm : data.getAsJsonObject("dictionaries").getAsJsonArray("drm")) {
                if (drm.getAsJsonObject().get("id").getAsLong() == call.number("drmId", 1)) {
                    servers = drm.getAsJsonObject().getAsJsonArray("drmLicenseServers");
                }
            }
            token.add("licenseServers", servers);
            token.addProperty("expiration", System.currentTimeMillis() + 60 * MINUTE);
            JsonArray actions = new JsonArray();
            actions.add(call.query.getOrDefault("action", "live"));
            token.add("actions", actions);
            return single(token);
        });
        linked("npvr/quota", call -> {
            JsonObject quota = data.getAsJsonObject("npvrQuota").deepCopy();
            quota.addProperty("quotaUsed", recordedSeconds(call));
            return list(List.of(quota));
        });
        linked("npvr/list", call -> {
            List<JsonObject> list = records.getOrDefault(call.login(), List.of());
            list.forEach(this::refreshStatus);
            return list(list);
        });
        linked("npvr/create", call -> single(record(call, programme(call.number("epgId", 0)))));
        linked("npvr/create_series", call -> {
            JsonObject first = programme(call.number("epgId", 0));
            if (!first.has("seriesNumber") || first.get("seriesNumber").isJsonNull()) {
                throw new Refusal(409, 409, "The programme is not part of a series");
            }
            List<JsonObject> created = new ArrayList<>();
            long start = first.get("startDate").getAsLong();
            for (JsonObject epg : programmes(channel(first.get("channelId").getAsLong()), start, start + 7 * 24 * 60 * MINUTE)) {
                if (first.get("seriesNumber").equals(epg.get("seriesNumber"))) {
                    JsonObject record;
                    try {
                        record = record(call, epg);
                    } catch (Refusal quotaUsedUp) {
                        // the episodes that fit stay recorded; none fitting refuses the call
                        if (created.isEmpty()) {
                            throw quotaUsedUp;
                        }
                        break;
                    }
                    if (!epg.get("id").equals(first.get("id"))) {
                        record.addProperty("bySeries", true);
                    }
                    created.add(record);
                }
            }
            return list(created);
        });
        linked("npvr/delete", call -> {
            long id = call.number("id", 0);
            if (!records.getOrDefault(call.login(), new ArrayList<>()).removeIf(r -> r.get("id").getAsLong() == id)) {
                throw new Refusal(404, 404, "No such recording");
            }
            return ok();
        });
        linked("npvr/cancel_series", call -> {
            String series = call.text("seriesNumber");
            long now = System.currentTimeMillis();
            records.getOrDefault(call.login(), new ArrayList<>()).removeIf(r -> series != null && r.has("bySeries")
                    && new JsonPrimitive(series).equals(r.getAsJsonObject("epg").get("seriesNumber"))
                    && r.getAsJsonObject("epg").get("startDate").getAsLong() > now);
            return ok();
        });
    }

    /**
     * Records the programme, or answers the recording there is; a programme that does not fit in
     * what is left of the quota (npvrQuota.quotaLimit, seconds) is refused. status: 0 scheduled or
     * recording, 2 recorded (1 cancelled by time, 3 by the user, 4 failed are not given);
     * validToDate (seconds) is 30 days after the programme; dvrProgramUrl plays the recording.
     */
    private JsonObject record(Call call, JsonObject epg) throws Refusal {
        if (!epg.get("recordable").getAsBoolean()) {
            throw new Refusal(409, 409, "The channel cannot be recorded");
        }
        List<JsonObject> list = records.computeIfAbsent(call.login(), k -> new ArrayList<>());
        for (JsonObject record : list) {
            if (record.getAsJsonObject("epg").get("id").equals(epg.get("id"))) {
                return record;
            }
        }
        JsonObject quota = data.getAsJsonObject("npvrQuota");
        if (!quota.get("quotaUnlimited").getAsBoolean() && recordedSeconds(call) + (epg.get("endDate").getAsLong()
                - epg.get("startDate").getAsLong()) / 1000 > quota.get("quotaLimit").getAsLong()) {
            throw new Refusal(403, 403, "The recording quota is used up");
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", nextId++);
        record.add("epg", epg);
        record.addProperty("dvrProgramUrl", "http://127.0.0.1:" + port() + "/media/npvr/" + record.get("id") + ".wav");
        record.addProperty("validToDate", epg.get("endDate").getAsLong() / 1000 + 30 * 24 * 3600);
        JsonArray unsupported = new JsonArray();
        unsupported.add("IPAD");
        record.add("unsupportedDeviceTypes", unsupported);
        refreshStatus(record);
        list.add(record);
        return record;
    }

    private void refreshStatus(JsonObject record) {
        JsonObject epg = record.getAsJsonObject("epg");
        record.addProperty("status", System.currentTimeMillis() < epg.get("endDate").getAsLong() ? 0 : 2);
    }

    /** The programme time, in seconds, that the account's recordings take of its quota. */
    private long recordedSeconds(Call call) {
        long used = 0;
        for (JsonObject record : records.getOrDefault(call.login(), List.of())) {
            JsonObject epg = record.getAsJsonObject("epg");
            used += (epg.get("endDate").getAsLong() - epg.get("startDate").getAsLong()) / 1000;
        }
        return used;
    }

    // ---------------------------------------------------------------- catalogue

    private boolean purchased(Call call, long contentId) {
        for (JsonElement purchase : call.account.getAsJsonArray("purchases")) {
            if (purchase.getAsJsonObject().get("contentId").getAsLong() == contentId) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyOf(JsonObject item, String field, List<Long> wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        JsonArray values = item.getAsJsonArray(field);
        if (values != null) {
            for (JsonElement value : values) {
                if (wanted.contains(value.getAsLong())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Long> providerIds(JsonObject item) {
        List<Long> ids = new ArrayList<>();
        if (item.has("providers")) {
            item.getAsJsonArray("providers").forEach(p -> ids.add(p.getAsJsonObject().get("providerId").getAsLong()));
        }
        return ids;
    }

    /** The catalogue filters of metacontent/list and dictionary/filter; skip names the one not applied. */
    private Predicate<JsonObject> filters(Call call, String skip) {
        String type = call.text("type");
        String text = call.text("text") == null ? null : call.text("text").toLowerCase(Locale.ROOT);
        String yearText = call.text("year") == null ? null : URLDecoder.decode(call.text("year"), StandardCharsets.UTF_8);
        List<String> years = yearText == null ? List.of() : List.of(yearText.split(","));
        long accessLevel = call.number("accessLevelId", 0);
        List<Long> genres = "genre".equals(skip) ? List.of() : call.ids("genreId");
        List<Long> countries = "country".equals(skip) ? List.of() : call.ids("countryId");
        List<Long> rubrics = "rubric".equals(skip) ? List.of() : call.ids("rubricId");
        List<Long> providers = "provider".equals(skip) ? List.of() : call.ids("providerId");
        List<Long> groups = call.ids("groupId");
        List<Long> secondGenre = call.ids("genreALevelId");
        return item -> (type == null || type.equals(item.get("type").getAsString()))
                && (text == null || item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    || item.has("originalName") && item.get("originalName").getAsString().toLowerCase(Locale.ROOT).contains(text))
                && (years.isEmpty() || item.has("year") && years.contains(item.get("year").getAsString()))
                && (accessLevel <= 0 || item.get("accessLevel").getAsLong() <= accessLevel)
                && anyOf(item, "genres", genres) && anyOf(item, "genres", secondGenre) && anyOf(item, "countries", countries)
                && anyOf(item, "rubrics", rubrics) && anyOf(item, "groups", groups)
                && (providers.isEmpty() || providerIds(item).stream().anyMatch(providers::contains));
    }

    /** A catalogue item as the list sends it: without its description. */
    private static JsonObject brief(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("description");
        return copy;
    }

    private JsonObject item(long id) throws Refusal {
        JsonObject item = content.get(id);
        if (item == null) {
            throw new Refusal(404, 404, "No such content: " + id);
        }
        return item;
    }

    private List<JsonObject> children(long parent, String type) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : content.values()) {
            if (type.equals(item.get("type").getAsString()) && item.has("parent") && item.get("parent").getAsLong() == parent) {
                result.add(brief(item));
            }
        }
        result.sort(Comparator.comparingLong(i -> i.has("episodeNumber") ? i.get("episodeNumber").getAsLong() : 0));
        return result;
    }

    private void contentRoutes() {
        linked("metacontent/list", call -> {
            List<JsonObject> items = new ArrayList<>();
            if (call.text("type") == null && call.text("id") != null) {
                for (long id : call.ids("id")) {
                    items.add(brief(item(id)));
                }
                return list(items);
            }
            for (JsonObject item : content.values()) {
                if (filters(call, null).test(item)) {
                    items.add(brief(item));
                }
            }
            String sort = call.text("sort");
            if (sort != null) {
                String field = sort.replaceFirst("^-", "");
                Comparator<JsonObject> order = Comparator.comparing(i -> i.has(field) ? i.get(field).getAsString() : "");
                items.sort(sort.startsWith("-") ? order.reversed() : order);
            }
            return list(page(items, call));
        });
        linked("metacontent/details", call -> {
            List<Long> ids = call.ids("id");
            if (ids.size() == 1) {
                return single(item(ids.get(0)));
            }
            List<JsonObject> items = new ArrayList<>();
            for (long id : ids) {
                items.add(item(id));
            }
            return list(items);
        });
        linked("metacontent/get_dsc", call -> {
            long id = call.number("id", 0);
            JsonObject result = new JsonObject();
            result.add(String.valueOf(id), item(id).get("description"));
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            return answer;
        });
        linked("metacontent/seasons", call -> list(page(children(call.number("seriesId", 0), "season"), call)));
        linked("metacontent/episodes", call -> list(page(children(call.number("seasonId", 0), "episode"), call)));
        linked("metacontent/purchaseOffer", call -> {
            long id = call.number("id", 0);
            Set<Long> ids = new LinkedHashSet<>(List.of(id));
            if ("true".equals(call.text("showChildOffers"))) {
                for (JsonObject season : children(id, "season")) {
                    ids.add(season.get("id").getAsLong());
                    children(season.get("id").getAsLong(), "episode").forEach(e -> ids.add(e.get("id").getAsLong()));
                }
            }
            List<JsonObject> offers = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("purchaseOffers")) {
                JsonObject offer = element.getAsJsonObject();
                long contentId = offer.get("contentId").getAsLong();
                if (ids.contains(contentId)) {
                    JsonObject view = offer.deepCopy();
                    view.remove("contentId");
                    JsonObject offered = new JsonObject();
                    offered.addProperty("contentId", contentId);
                    view.add("content", offered);
                    view.addProperty("active", purchased(call, contentId));
                    offers.add(view);
                }
            }
            return list(offers);
        });
        linked("metacontent/purchase", call -> {
            for (JsonElement offer : data.getAsJsonArray("purchaseOffers")) {
                if (offer.getAsJsonObject().get("id").getAsLong() == call.number("purchaseOfferId", 0)) {
                    throw unpaid();
                }
            }
            throw new Refusal(404, 404, "No such purchase offer");
        });
        linked("metacontent/purchaseAvailable", call -> {
            List<JsonObject> purchases = new ArrayList<>();
            for (JsonElement element : call.account.getAsJsonArray("purchases")) {
                long contentId = element.getAsJsonObject().get("contentId").getAsLong();
                JsonObject purchase = new JsonObject();
                purchase.addProperty("id", contentId);
                purchase.add("endTime", element.getAsJsonObject().get("endTime"));
                JsonObject bought = new JsonObject();
                long providerId = providerIds(item(contentId)).isEmpty() ? 1 : providerIds(item(contentId)).get(0);
                bought.addProperty("providerId", providerId);
                for (JsonElement provider : data.getAsJsonObject("dictionaries").getAsJsonArray("contentProvider")) {
                    if (provider.getAsJsonObject().get("id").getAsLong() == providerId) {
                        bought.add("providerExternalId", provider.getAsJsonObject().get("externalId"));
                    }
                }
                purchase.add("content", bought);
                purchases.add(purchase);
            }
            return list(purchases);
        });
        linked("dictionary/list", call -> {
            JsonArray dictionary = data.getAsJsonObject("dictionaries").getAsJsonArray(String.valueOf(call.text("name")));
            if (dictionary == null) {
                throw new Refusal(404, 404, "No such dictionary: " + call.text("name"));
            }
            return list(dictionary);
        });
        linked("dictionary/years", call -> list(data.getAsJsonArray("years")));
        linked("dictionary/filter", call -> {
            String dictionary = String.valueOf(call.text("dictionary"));
            String field = Map.of("genre", "genres", "country", "countries", "rubric", "rubrics").get(dictionary);
            Set<Long> ids = new LinkedHashSet<>();
            for (JsonObject item : content.values()) {
                if (filters(call, dictionary).test(item)) {
                    if ("provider".equals(dictionary)) {
                        ids.addAll(providerIds(item));
                    } else if (field != null && item.has(field)) {
                        item.getAsJsonArray(field).forEach(v -> ids.add(v.getAsLong()));
                    }
                }
            }
            return list(ids);
        });
        linked("messages/list", call -> {
            List<JsonObject> messages = new ArrayList<>();
            for (JsonElement message : data.getAsJsonArray("messages")) {
                messages.add(message(call, message.getAsJsonObject()));
            }
            return list(messages);
        });
        linked("messages/get", call -> {
            for (JsonElement message : data.getAsJsonArray("messages")) {
                if (message.getAsJsonObject().get("id").getAsLong() == call.number("id", 0)) {
                    return single(message(call, message.getAsJsonObject()));
                }
            }
            throw new Refusal(404, 404, "No such message");
        });
        linked("messages/set_status", call -> {
            messageStates.computeIfAbsent(call.login(), k -> new HashMap<>()).put(call.number("id", 0), (int) call.number("status", 1));
            return ok();
        });
    }

    private JsonObject message(Call call, JsonObject message) {
        JsonObject view = message.deepCopy();
        Integer status = messageStates.getOrDefault(call.login(), Map.of()).get(message.get("id").getAsLong());
        if (status != null) {
            view.addProperty("status", status);
        }
        return view;
    }

    // ---------------------------------------------------------------- notifications and statistics

    private void notificationRoutes() {
        routes.put("notifications/poll", call -> {
            if (call.account == null) {
                throw notLinked();
            }
            String uid = call.query.getOrDefault("uid", call.uid).toLowerCase(Locale.ROOT);
            List<String> pending = new ArrayList<>();
            long until = System.currentTimeMillis() + POLL_WAIT_MS;
            synchronized (this) {
                Deque<String> queue = notifications.computeIfAbsent(uid, k -> new ArrayDeque<>());
                while (queue.isEmpty() && System.currentTimeMillis() < until) {
                    try {
                        wait(until - System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                pending.addAll(queue);
                queue.clear();
            }
            return list(pending);
        });
        linked("notifications/send", call -> {
            String uid = call.text("uid");
            String message = call.text("message");
            if (uid == null || message == null) {
                throw new Refusal(400, 400, "uid and message are needed");
            }
            JsonObject command = new JsonObject();
            command.addProperty("from", call.uid);
            command.addProperty("uid", uid);
            command.addProperty("message", message);
            command.addProperty("time", System.currentTimeMillis());
            commands.add(command);
            notify(uid, message);
            return ok();
        });
        linked("notifications/commands", call -> list(commands));
        linked("statistics/event", call -> keep("event", call));
        linked("statistics/metacontent_action", call -> keep("metacontent_action", call));
        linked("statistics/list", call -> list(statistics));
    }

    private synchronized JsonObject keep(String kind, Call call) {
        JsonObject entry = gson.toJsonTree(call.query).getAsJsonObject();
        entry.addProperty("kind", kind);
        entry.addProperty("uid", call.uid);
        entry.addProperty("received", System.currentTimeMillis());
        statistics.add(entry);
        return ok();
    }
}
