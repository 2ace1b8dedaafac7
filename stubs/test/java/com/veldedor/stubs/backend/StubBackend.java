// Stand-in for the app's two HTTP backends, which can't be had: the stub backend's HTTP server (see the class comment).
package com.veldedor.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veldedor.service.VeldedorMessagingService;
import com.veldedor.stubs.push.PushHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Stand-in for the app's two HTTP backends (ApiClient and SecondaryApiClient), which can't be had:
 * a small HTTP server on 127.0.0.1 that keeps providers, orders, wallet, cards, banks, vehicles and
 * documents in memory, starting from stub-seed.json, and answers each path of ApiInterface with
 * what it computes from that state and the request. One server per JVM; {@link #start()} gives it
 * back with its state reset to the seed.
 */
public class StubBackend {
    /** Error codes the stub answers with; the app shows the string error_code_N. */
    public static final int INVALID_TOKEN = 999;
    public static final int WRONG_CREDENTIALS = 411;
    public static final int NOT_FOUND = 404;
    public static final int EMAIL_TAKEN = 501;
    public static final int PHONE_TAKEN = 502;
    public static final int INVALID_REFERRAL = 503;
    public static final int WRONG_OTP = 504;
    public static final int PHONE_NOT_REGISTERED = 505;
    public static final int REQUEST_NOT_AVAILABLE = 651;
    public static final int WRONG_STATUS = 652;
    public static final int ALREADY_RATED = 653;
    public static final int INVALID_INPUT = 701;
    public static final int NOT_ENOUGH_WALLET = 702;
    public static final int CANNOT_CANCEL = 703;
    /** Message code (message_code_N) of an upload that leaves other mandatory documents to upload. */
    public static final int DOCUMENT_UPLOADED = 801;
    public static final int SIGNED_IN = 802;
    public static final int ORDER_COMPLETED = 803;
    public static final int RATED = 804;

    private static StubBackend instance;

    private final HttpServer server;
    private final AtomicInteger busy = new AtomicInteger();
    private final Map<String, Function<Request, JsonObject>> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final DeliveryRoutes delivery;
    JsonObject state;
    private int nextId;
    /**
     * A test's outage: 0 answers every call as usual; -1 drops each call unanswered, as a lost
     * network does; an HTTP status answers each call with that status and no body.
     */
    public volatile int outage;

    /** One request: its JSON body, or the text parts and file names of a multipart body. */
    public static class Request {
        public final String path;
        public final JsonObject body;

        Request(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        public String string(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
        }

        /** The field as a number, NaN when it is missing or not a number. */
        public double number(String key) {
            try {
                return Double.parseDouble(string(key));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    public static synchronized StubBackend start() {
        try {
            if (instance == null) instance = new StubBackend();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        instance.reset();
        return instance;
    }

    private StubBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        new ProviderRoutes(this).register();
        delivery = new DeliveryRoutes(this);
        delivery.register();
        new AccountRoutes(this).register();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** True while a request is being answered. */
    public boolean busy() {
        return busy.get() > 0;
    }

    /** Reloads the seed: every test starts from the same state. */
    public synchronized void reset() {
        InputStream in = StubBackend.class.getResourceAsStream("/stub-seed.json");
        state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        nextId = 1000;
        outage = 0;
    }

    /** The backend's state, for a test to read or add to. */
    public synchronized JsonObject state() {
        return state;
    }

    public JsonArray list(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    /** Answers one path in-process, as the server would for that JSON body. */
    public synchronized JsonObject call(String path, JsonObject body) {
        Function<Request, JsonObject> handler = routes.get(path);
        return handler == null ? error(NOT_FOUND) : handler.apply(new Request(path, body));
    }

    /** The last one-time code the stub made for a phone number or e-mail address, or null. */
    public synchronized String lastOtp(String phoneOrEmail) {
        String code = null;
        for (JsonElement e : list("otps")) {
            if (e.getAsJsonObject().get("to").getAsString().equals(phoneOrEmail)) code = e.getAsJsonObject().get("otp").getAsString();
        }
        return code;
    }

    /**
     * Runs a waiting store order through a provider's whole delivery now (accept, each step,
     * complete, invoice seen), so that history, earnings and wallet have something to show.
     */
    public synchronized void deliver(String requestId, String providerId) {
        JsonObject p = find(list("providers"), "_id", providerId);
        JsonObject o = find(list("orders"), "_id", requestId);
        if (p == null || o == null || !DeliveryRoutes.waitingFor(o, p, false)) throw new IllegalStateException("not deliverable");
        delivery.accept(o, p);
        o.addProperty("delivery_status", DeliveryRoutes.ARRIVED);
        delivery.complete(o, p);
        o.addProperty("is_provider_show_invoice", true);
    }

    /**
     * A store's new delivery request (an entry as in "orders") or a customer's new deg-deg order (as
     * in "degdeg_orders", which has "status"), kept under new ids and waiting for a provider; as the
     * server does, it is pushed to each signed-in provider it is offered to. Returns the entry kept.
     */
    public synchronized JsonObject offerOrder(JsonObject order) {
        JsonObject o = order.deepCopy();
        boolean degDeg = o.has("status");
        String name = degDeg ? "degdeg_orders" : "orders";
        o.addProperty("_id", newId());
        o.addProperty("unique_id", nextUniqueId(name));
        o.add("provider_id", null);
        o.add("rejected_provider_ids", new JsonArray());
        o.remove("offered_at");
        if (degDeg) {
            o.addProperty("status", 1);
        } else {
            o.addProperty("order_id", newId());
            o.addProperty("delivery_status", DeliveryRoutes.WAITING);
        }
        list(name).add(o);
        // The alert's text: what is sent and by whom, or the store and where to pick up.
        String text = degDeg
                ? o.getAsJsonObject("deg_deg_deliveries").get("deliveries_name").getAsString() + ": " + o.get("sender_name").getAsString()
                : o.get("store_name").getAsString() + ": " + o.getAsJsonArray("pickup_addresses").get(0).getAsJsonObject().get("address").getAsString();
        for (JsonElement e : list("providers")) {
            JsonObject p = e.getAsJsonObject();
            if (!offered(o, p)) continue;
            int count = 0;
            for (JsonElement other : list(name)) if (offered(other.getAsJsonObject(), p)) count++;
            Map<String, String> data = message(VeldedorMessagingService.NEW_ORDER);
            data.put(degDeg ? VeldedorMessagingService.KEY_DEG_DEG_ORDER_ID : VeldedorMessagingService.KEY_REQUEST_ID, o.get("_id").getAsString());
            data.put(VeldedorMessagingService.KEY_TEXT, text);
            data.put(VeldedorMessagingService.KEY_COUNT, String.valueOf(count));
            push(p, data);
        }
        return o;
    }

    /**
     * The store cancels a delivery request: it ends as cancelled by the store, and the server pushes
     * the cancel to the provider who has it or, while it waits, to those it is offered to.
     */
    public synchronized void cancelByStore(String requestId) {
        JsonObject o = find(list("orders"), "_id", requestId);
        if (o == null || o.get("delivery_status").getAsInt() >= DeliveryRoutes.COMPLETED) throw new IllegalStateException("not cancellable");
        List<JsonObject> told = new ArrayList<>();
        for (JsonElement e : list("providers")) {
            JsonObject p = e.getAsJsonObject();
            if (offered(o, p) || p.get("_id").equals(o.get("provider_id"))) told.add(p);
        }
        o.addProperty("delivery_status", DeliveryRoutes.STORE_CANCELLED);
        o.addProperty("completed_at", iso(System.currentTimeMillis()));
        for (JsonObject p : told) push(p, message(VeldedorMessagingService.STORE_CANCELED_REQUEST));
    }

    /** An admin approves or declines a provider; a decline also takes him offline. The server pushes the decision to him. */
    public synchronized void approveProvider(String providerId, boolean approved) {
        JsonObject p = find(list("providers"), "_id", providerId);
        p.addProperty("is_approved", approved);
        if (!approved) {
            setOnline(p, false);
            p.addProperty("is_active_for_job", false);
        }
        push(p, message(approved ? VeldedorMessagingService.ADMIN_APPROVED : VeldedorMessagingService.ADMIN_DECLINE));
    }

    /** True when the waiting order (a delivery request or a deg-deg order) is offered to the online provider. */
    private static boolean offered(JsonObject o, JsonObject p) {
        return o.has("status") ? DeliveryRoutes.degDegWaitingFor(o, p, true) : DeliveryRoutes.waitingFor(o, p, true);
    }

    private static Map<String, String> message(String action) {
        Map<String, String> data = new HashMap<>();
        data.put(VeldedorMessagingService.KEY_ACTION, action);
        return data;
    }

    /** Sends a push message to the provider's device while he is signed in. */
    private void push(JsonObject p, Map<String, String> data) {
        if (!p.get("server_token").getAsString().isEmpty()) PushHost.send(data);
    }

    void route(String path, Function<Request, JsonObject> handler) {
        routes.put(path, handler);
    }

    synchronized String newId() {
        return Integer.toHexString(++nextId) + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** The next unique_id of a list: one more than the highest. */
    int nextUniqueId(String name) {
        int max = 0;
        for (JsonElement e : list(name)) {
            JsonElement id = e.getAsJsonObject().get("unique_id");
            if (id != null && !id.isJsonNull()) max = Math.max(max, id.getAsInt());
        }
        return max + 1;
    }

    /**
     * Adds the amount (or, when negative, takes it) to the provider's wallet, with its line in the
     * wallet history: wallet_status 1 added, 2 deducted; the comment id says why, as the app's
     * WalletHistoryAdapter names them (2 added by card, 4 order charged, 6 order profit, 8 wallet
     * request charge).
     */
    void addToWallet(JsonObject p, double amount, int commentId) {
        p.addProperty("wallet", round2(p.get("wallet").getAsDouble() + amount));
        JsonObject w = new JsonObject();
        w.addProperty("_id", newId());
        w.add("user_id", p.get("_id"));
        w.addProperty("unique_id", nextUniqueId("wallet_history"));
        w.addProperty("created_at", iso(System.currentTimeMillis()));
        w.addProperty("wallet_status", amount >= 0 ? 1 : 2);
        w.addProperty("wallet_comment_id", commentId);
        w.addProperty("added_wallet", round2(Math.abs(amount)));
        w.add("from_currency_code", p.get("wallet_currency_code"));
        w.add("to_currency_code", p.get("wallet_currency_code"));
        list("wallet_history").add(w);
    }

    /** Sets the provider on or off line, keeping each time online in "online_sessions". */
    void setOnline(JsonObject p, boolean online) {
        long now = System.currentTimeMillis();
        if (online && !p.get("is_online").getAsBoolean()) {
            JsonObject session = new JsonObject();
            session.add("provider_id", p.get("_id"));
            session.addProperty("from", now);
            list("online_sessions").add(session);
        } else if (!online) {
            for (JsonElement e : list("online_sessions")) {
                JsonObject session = e.getAsJsonObject();
                if (session.get("provider_id").equals(p.get("_id")) && !session.has("to")) session.addProperty("to", now);
            }
        }
        p.addProperty("is_online", online);
    }

    /** Seconds the provider was online between the two times. */
    long onlineSeconds(JsonObject p, long from, long to) {
        long total = 0;
        for (JsonElement e : list("online_sessions")) {
            JsonObject session = e.getAsJsonObject();
            if (!session.get("provider_id").equals(p.get("_id"))) continue;
            long end = session.has("to") ? session.get("to").getAsLong() : System.currentTimeMillis();
            total += Math.max(0, Math.min(end, to) - Math.max(session.get("from").getAsLong(), from));
        }
        return total / 1000;
    }

    /** True when the owner (a provider, type 8, or a vehicle, type 9) has an image for every mandatory document. */
    boolean documentsUploaded(String ownerId, int type) {
        for (JsonElement e : list("document_types")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("type").getAsInt() != type || !t.get("is_mandatory").getAsBoolean()) continue;
            boolean uploaded = false;
            for (JsonElement d : list("documents")) {
                JsonObject doc = d.getAsJsonObject();
                if (doc.get("user_id").getAsString().equals(ownerId) && doc.get("document_id").equals(t.get("_id"))
                        && !doc.get("image_url").getAsString().isEmpty()) uploaded = true;
            }
            if (!uploaded) return false;
        }
        return true;
    }

    /** A copy of the fields of o that are named, those it has. */
    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject copy = new JsonObject();
        for (String f : fields) if (o.has(f)) copy.add(f, o.get(f));
        return copy;
    }

    /** A time as the app's ISO format (UTC, milliseconds, Z). */
    static String iso(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }

    static long millis(String iso) {
        return java.time.Instant.parse(iso).toEpochMilli();
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error_code", code);
        return o;
    }

    /** An error for the screens that show the message code of a failed answer. */
    static JsonObject failure(int code) {
        JsonObject o = error(code);
        o.addProperty("message", code);
        return o;
    }

    /** The provider whose id and server token the request carries, or null. */
    JsonObject provider(Request r) {
        return provider(r, r.body.has("provider_id") ? "provider_id" : "id");
    }

    /** The same, for calls that carry the provider's id under another name (user_id, bank_holder_id). */
    JsonObject provider(Request r, String idKey) {
        JsonObject p = find(list("providers"), "_id", r.string(idKey));
        if (p == null || r.string("server_token").isEmpty() || !r.string("server_token").equals(p.get("server_token").getAsString())) {
            return null;
        }
        return p;
    }

    /** Public view of a provider: everything but the password. */
    JsonObject publicProvider(JsonObject p) {
        JsonObject copy = p.deepCopy();
        copy.remove("password");
        return copy;
    }

    private void handle(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/provider/", "");
            byte[] raw = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (outage < 0) throw new IOException("outage: call dropped");
            if (outage > 0) {
                exchange.sendResponseHeaders(outage, -1);
                return;
            }
            JsonObject body = type != null && type.startsWith("multipart/") ? multipart(raw, type) : json(raw);
            Function<Request, JsonObject> handler = routes.get(path);
            JsonObject answer;
            int status = 200;
            synchronized (this) {
                answer = handler == null ? error(NOT_FOUND) : handler.apply(new Request(path, body));
            }
            if (handler == null) status = 404;
            byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            byte[] out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
            busy.decrementAndGet();
        }
    }

    private static JsonObject json(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Text parts become string fields; a file part becomes "name" -> an uploads/ URL. */
    private JsonObject multipart(byte[] raw, String type) {
        String boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        JsonObject out = new JsonObject();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            if (headers.contains("filename=")) {
                out.addProperty(name.group(1), "uploads/" + newId() + ".jpg");
            } else {
                out.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
