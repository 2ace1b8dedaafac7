// Stand-in for the app's two HTTP backends: part of the stub backend (see StubBackend).
package com.veldedor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.veldedor.stubs.backend.StubBackend.ALREADY_RATED;
import static com.veldedor.stubs.backend.StubBackend.INVALID_INPUT;
import static com.veldedor.stubs.backend.StubBackend.INVALID_TOKEN;
import static com.veldedor.stubs.backend.StubBackend.NOT_FOUND;
import static com.veldedor.stubs.backend.StubBackend.REQUEST_NOT_AVAILABLE;
import static com.veldedor.stubs.backend.StubBackend.WRONG_STATUS;
import static com.veldedor.stubs.backend.StubBackend.error;
import static com.veldedor.stubs.backend.StubBackend.failure;
import static com.veldedor.stubs.backend.StubBackend.find;
import static com.veldedor.stubs.backend.StubBackend.iso;
import static com.veldedor.stubs.backend.StubBackend.millis;
import static com.veldedor.stubs.backend.StubBackend.ok;
import static com.veldedor.stubs.backend.StubBackend.round2;

/**
 * The stub backend's answers for delivery requests, orders, history and earnings. Each entry of
 * "orders" is one store order's delivery request: its "_id" is the request id, "order_id" the
 * order's, and it carries the app's Order fields, its "user_detail", "store_detail" and bill
 * ("order_payment"). Its delivery_status walks the steps ActiveDeliveryActivity shows: 9 waiting
 * for a provider, 11 accepted, 13 coming, 15 arrived at the store, 17 picked up, 19 started,
 * 21 arrived at the destination, 25 completed; 105 is cancelled by the store.
 */
class DeliveryRoutes {
    static final int WAITING = 9, ACCEPTED = 11, ARRIVED = 21, COMPLETED = 25, STORE_CANCELLED = 105;
    static final int REJECTED = 111, CANCELLED = 112;
    /**
     * nextStep walks this order, so 9 to 11, 13 to 15 and so on; 25 has no next step and gives -1.
     */
    private static final int[] STEPS = {9, 11, 13, 15, 17, 19, 21, 25};
    /** The app's Order fields that an entry of "orders" keeps as they are. */
    private static final String[] ORDER_FIELDS = {"order_unique_id", "created_at", "currency", "estimated_time_for_ready_order",
            "is_confirmation_code_required_at_pickup_delivery", "is_confirmation_code_required_at_complete_delivery", "unique_id",
            "confirmation_code_for_complete_delivery", "confirmation_code_for_pick_up_delivery", "delivery_status",
            "pickup_addresses", "destination_addresses", "total_distance", "total_time", "order_status_id", "store_name", "store_image"};
    /** The statistics' counts, by the delivery_status of the provider's recorded answers. */
    private static final String[][] COUNTS = {{"accepted", "11"}, {"rejected", "111"}, {"cancelled", "112"}, {"completed", "25"}};

    private final StubBackend b;

    DeliveryRoutes(StubBackend backend) {
        this.b = backend;
    }

    void register() {
        b.route("get_new_requests", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonArray list = new JsonArray();
            for (JsonObject o : orders()) if (waitingFor(o, p, true)) list.add(requestList(o));
            JsonObject a = ok();
            a.add("request_list", list);
            return a;
        });
        b.route("get_active_requests", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonArray list = new JsonArray();
            for (JsonObject o : orders()) {
                int s = status(o);
                boolean invoiceSeen = o.has("is_provider_show_invoice") && o.get("is_provider_show_invoice").getAsBoolean();
                if (assignedTo(o, p) && s >= ACCEPTED && (s < COMPLETED || s == COMPLETED && !invoiceSeen)) list.add(requestList(o));
            }
            JsonObject a = ok();
            a.add("request_list", list);
            return a;
        });
        b.route("get_request_status", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = find(b.list("orders"), "_id", r.string("request_id"));
            if (o == null) return error(NOT_FOUND);
            if (!waitingFor(o, p, false) && !assignedTo(o, p)) return error(REQUEST_NOT_AVAILABLE);
            return statusAnswer(o);
        });
        b.route("set_request_status", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = find(b.list("orders"), "_id", r.string("request_id"));
            if (o == null) return error(NOT_FOUND);
            int next = (int) r.number("delivery_status");
            if (next == ACCEPTED) {
                if (!waitingFor(o, p, false)) return error(REQUEST_NOT_AVAILABLE);
                accept(o, p);
            } else {
                if (!assignedTo(o, p)) return error(REQUEST_NOT_AVAILABLE);
                // A delivery can never reach 25 through this route; only complete_request
                // completes it, and only from 21.
                if (next == COMPLETED || next != nextStep(status(o))) return error(WRONG_STATUS);
                o.addProperty("delivery_status", next);
            }
            return statusAnswer(o);
        });
        b.route("reject_or_cancel_request", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = find(b.list("orders"), "_id", r.string("request_id"));
            if (o == null) return error(NOT_FOUND);
            int asked = (int) r.number("delivery_status");
            if (asked == REJECTED) {
                if (!waitingFor(o, p, false)) return error(REQUEST_NOT_AVAILABLE);
            } else if (asked == CANCELLED) {
                if (!assignedTo(o, p)) return error(REQUEST_NOT_AVAILABLE);
                // A delivery can be given back only before the pick-up.
                if (status(o) > 17) return error(WRONG_STATUS);
                o.add("provider_id", null);
                o.addProperty("delivery_status", WAITING);
                o.remove("offered_at");
                if (r.body.has("cancel_reasons") && r.body.get("cancel_reasons").isJsonObject()) {
                    if (!o.has("cancel_reasons")) o.add("cancel_reasons", new JsonArray());
                    o.getAsJsonArray("cancel_reasons").add(r.body.get("cancel_reasons"));
                }
            } else {
                return error(WRONG_STATUS);
            }
            if (!o.has("rejected_provider_ids")) o.add("rejected_provider_ids", new JsonArray());
            o.getAsJsonArray("rejected_provider_ids").add(p.get("_id").getAsString());
            record(p, o, asked);
            return ok();
        });
        b.route("complete_request", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = find(b.list("orders"), "_id", r.string("request_id"));
            if (o == null) return error(NOT_FOUND);
            if (!assignedTo(o, p)) return error(REQUEST_NOT_AVAILABLE);
            if (status(o) != ARRIVED) return error(WRONG_STATUS);
            complete(o, p);
            JsonObject answer = invoice(o);
            answer.addProperty("message", StubBackend.ORDER_COMPLETED);
            return answer;
        });
        b.route("get_invoice", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = completedFor(p, "_id", r.string("request_id"));
            return o == null ? error(NOT_FOUND) : invoice(o);
        });
        b.route("show_invoice", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = completedFor(p, "_id", r.string("request_id"));
            if (o == null) return error(NOT_FOUND);
            o.addProperty("is_provider_show_invoice", Boolean.parseBoolean(r.string("is_provider_show_invoice")));
            return ok();
        });
        b.route("rating_to_user", r -> rate(r, "user"));
        b.route("rating_to_store", r -> rate(r, "store"));
        b.route("request_history", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            // With neither date sent, the range is left unbounded and the history holds every
            // finished request.
            long[] range = {Long.MIN_VALUE, Long.MAX_VALUE};
            if (!r.string("start_date").isEmpty() || !r.string("end_date").isEmpty()) {
                range = range(r.string("start_date"), r.string("end_date"));
                if (range == null) return error(INVALID_INPUT);
            }
            JsonArray list = new JsonArray();
            for (JsonObject o : finished(p, range)) {
                JsonObject e = new JsonObject();
                e.add("_id", o.get("order_id"));
                e.add("unique_id", o.get("unique_id"));
                e.add("completed_at", o.get("completed_at"));
                e.add("delivery_status", o.get("delivery_status"));
                e.add("currency", o.get("currency"));
                e.add("total", bill(o).get("total"));
                e.add("provider_profit", bill(o).get("total_provider_income"));
                e.add("store_detail", o.get("store_detail"));
                list.add(e);
            }
            JsonObject a = ok();
            a.add("request_list", list);
            return a;
        });
        b.route("order_history_detail", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = null;
            for (JsonObject f : finished(p, new long[]{Long.MIN_VALUE, Long.MAX_VALUE})) {
                if (f.get("order_id").getAsString().equals(r.string("order_id"))) o = f;
            }
            if (o == null) return error(NOT_FOUND);
            JsonObject rating = new JsonObject();
            rating.add("unique_id", o.get("order_unique_id"));
            rating.addProperty("is_provider_rated_to_user", o.has("is_provider_rated_to_user") && o.get("is_provider_rated_to_user").getAsBoolean());
            rating.addProperty("is_provider_rated_to_store", o.has("is_provider_rated_to_store") && o.get("is_provider_rated_to_store").getAsBoolean());
            JsonObject cart = orderView(o);
            cart.add("stores", cart.remove("order_details"));
            JsonObject request = new JsonObject();
            request.add("_id", o.get("order_id"));
            request.add("unique_id", o.get("unique_id"));
            request.add("completed_at", o.get("completed_at"));
            request.add("total_order_price", bill(o).get("total_order_price"));
            request.add("order_payment_detail", bill(o));
            request.add("order_detail", rating);
            request.add("cart_detail", cart);
            request.add("pickup_addresses", o.get("pickup_addresses"));
            request.add("destination_addresses", o.get("destination_addresses"));
            JsonObject a = ok();
            a.add("request", request);
            a.add("user_detail", o.get("user_detail"));
            a.add("store_detail", o.get("store_detail"));
            a.add("currency", o.get("currency"));
            a.add("payment_gateway_name", o.get("payment_gateway_name"));
            return a;
        });
        b.route("daily_earning", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            long[] range = range(r.string("start_date"), r.string("start_date"));
            return range == null ? error(INVALID_INPUT) : earnings(p, range, false);
        });
        b.route("weekly_earning", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            long[] range = range(r.string("start_date"), r.string("end_date"));
            return range == null ? error(INVALID_INPUT) : earnings(p, range, true);
        });
        registerDegDeg();
    }

    /**
     * Deg-deg (courier) orders, in "degdeg_orders": status 1 waiting for a provider, 2 accepted,
     * 3 picked up, 4 delivered. The app sends the status it is leaving (1 to accept, 2 at the
     * pick-up, 3 at the end) or 5 to reject.
     */
    private void registerDegDeg() {
        b.route("get_deg_deg_orders", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            boolean complete = "complete".equals(r.string("status"));
            if (!complete && !"uncomplete".equals(r.string("status"))) return error(INVALID_INPUT);
            JsonArray list = new JsonArray();
            for (JsonElement e : b.list("degdeg_orders")) {
                JsonObject d = e.getAsJsonObject();
                int s = d.get("status").getAsInt();
                boolean mine = assignedTo(d, p);
                if (complete ? mine && s == 4 : degDegWaitingFor(d, p, true) || mine && (s == 2 || s == 3)) list.add(degDegView(d));
            }
            // An empty result is answered as a NOT_FOUND error, not as an empty list.
            if (list.size() == 0) return error(NOT_FOUND);
            JsonObject a = ok();
            a.add("degdeg_orders", list);
            return a;
        });
        b.route("deg_deg_order_request", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject d = find(b.list("degdeg_orders"), "_id", r.string("order_id"));
            if (d == null) return error(NOT_FOUND);
            boolean waiting = degDegWaitingFor(d, p, false);
            if (!waiting && !assignedTo(d, p)) return error(REQUEST_NOT_AVAILABLE);
            JsonObject a = ok();
            a.addProperty("time_left_to_responds_trip", waiting ? timeLeft(d) : 0);
            JsonArray list = new JsonArray();
            list.add(degDegView(d));
            a.add("degdeg_orders", list);
            return a;
        });
        b.route("update_deg_deg_order_status", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return failure(INVALID_TOKEN);
            JsonObject d = find(b.list("degdeg_orders"), "_id", r.string("order_id"));
            if (d == null) return failure(NOT_FOUND);
            int leaving = (int) r.number("status");
            if (leaving == 1 || leaving == 5) {
                if (!degDegWaitingFor(d, p, false)) return failure(REQUEST_NOT_AVAILABLE);
                if (leaving == 1) {
                    d.add("provider_id", p.get("_id"));
                    d.addProperty("status", 2);
                    d.addProperty("accepted_at", iso(System.currentTimeMillis()));
                } else {
                    if (!d.has("rejected_provider_ids")) d.add("rejected_provider_ids", new JsonArray());
                    d.getAsJsonArray("rejected_provider_ids").add(p.get("_id").getAsString());
                }
            } else if ((leaving == 2 || leaving == 3) && assignedTo(d, p) && d.get("status").getAsInt() == leaving) {
                d.addProperty("status", leaving + 1);
                if (leaving == 3) d.addProperty("completed_at", iso(System.currentTimeMillis()));
            } else {
                return failure(WRONG_STATUS);
            }
            JsonObject a = ok();
            JsonArray list = new JsonArray();
            list.add(degDegView(d));
            a.add("degdeg_orders", list);
            return a;
        });
    }

    /** A waiting request is offered to each provider who hasn't turned it down (and, if asked, is online). */
    static boolean waitingFor(JsonObject o, JsonObject p, boolean online) {
        return o.get("delivery_status").getAsInt() == WAITING && unassignedFor(o, p, online);
    }

    static boolean degDegWaitingFor(JsonObject d, JsonObject p, boolean online) {
        return d.get("status").getAsInt() == 1 && unassignedFor(d, p, online);
    }

    private static boolean unassignedFor(JsonObject o, JsonObject p, boolean online) {
        boolean rejected = o.has("rejected_provider_ids") && o.getAsJsonArray("rejected_provider_ids").contains(p.get("_id"));
        return (!o.has("provider_id") || o.get("provider_id").isJsonNull()) && !rejected
                && (!online || p.get("is_online").getAsBoolean());
    }

    private static boolean assignedTo(JsonObject o, JsonObject p) {
        return o.has("provider_id") && !o.get("provider_id").isJsonNull() && o.get("provider_id").getAsString().equals(p.get("_id").getAsString());
    }

    private static int status(JsonObject o) {
        return o.get("delivery_status").getAsInt();
    }

    private static int nextStep(int status) {
        for (int i = 0; i < STEPS.length - 1; i++) if (STEPS[i] == status) return STEPS[i + 1];
        return -1;
    }

    private static JsonObject bill(JsonObject o) {
        return o.getAsJsonObject("order_payment");
    }

    private List<JsonObject> orders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.list("orders")) list.add(e.getAsJsonObject());
        return list;
    }

    void accept(JsonObject o, JsonObject p) {
        o.add("provider_id", p.get("_id"));
        o.addProperty("delivery_status", ACCEPTED);
        o.addProperty("accepted_at", iso(System.currentTimeMillis()));
        record(p, o, ACCEPTED);
    }

    /**
     * Completes the delivery: the bill gets what the provider holds in cash and what is paid to
     * him, and that payment goes to (or, when the cash held is more, comes from) his wallet.
     */
    void complete(JsonObject o, JsonObject p) {
        String now = iso(System.currentTimeMillis());
        JsonObject bill = bill(o);
        double cash = bill.get("is_payment_mode_cash").getAsBoolean() ? bill.get("cash_payment").getAsDouble() : 0;
        double paidOrder = bill.has("provider_paid_order_payment") ? bill.get("provider_paid_order_payment").getAsDouble() : 0;
        double pay = round2(bill.get("total_provider_income").getAsDouble() - cash + paidOrder);
        bill.add("order_id", o.get("order_id"));
        bill.add("order_unique_id", o.get("order_unique_id"));
        bill.addProperty("provider_have_cash_payment", cash);
        bill.addProperty("provider_paid_order_payment", paidOrder);
        bill.addProperty("pay_to_provider", pay);
        bill.addProperty("delivered_at", now);
        bill.addProperty("updated_at", now);
        o.addProperty("delivery_status", COMPLETED);
        o.addProperty("completed_at", now);
        b.addToWallet(p, pay, pay >= 0 ? 6 : 4);
        record(p, o, COMPLETED);
    }

    /** Keeps the provider's answer to a request, for the earnings' statistics. */
    private void record(JsonObject p, JsonObject o, int deliveryStatus) {
        JsonObject e = new JsonObject();
        e.add("provider_id", p.get("_id"));
        e.add("request_id", o.get("_id"));
        e.addProperty("delivery_status", deliveryStatus);
        e.addProperty("at", System.currentTimeMillis());
        b.list("request_events").add(e);
    }

    /** Seconds left to answer a waiting request, counted from when it was first offered. */
    private int timeLeft(JsonObject o) {
        long now = System.currentTimeMillis();
        if (!o.has("offered_at")) o.addProperty("offered_at", now);
        long timeout = b.state.getAsJsonObject("settings").get("provider_timeout").getAsLong();
        // For example, with a provider_timeout of 30 and the request first offered 12.4 s ago, the
        // whole seconds give 30 − 12 = 18; past the timeout it stays at 0, and the request is
        // still offered.
        return (int) Math.max(0, timeout - (now - o.get("offered_at").getAsLong()) / 1000);
    }

    /** The app's Order for a request. */
    private JsonObject orderView(JsonObject o) {
        JsonObject v = new JsonObject();
        for (String f : ORDER_FIELDS) if (o.has(f)) v.add(f, o.get(f));
        JsonObject user = o.getAsJsonObject("user_detail");
        v.add("_id", o.get("order_id"));
        v.add("order_details", o.get("order_details"));
        v.add("total_provider_income", bill(o).get("total_provider_income"));
        v.add("user_first_name", user.get("first_name"));
        v.add("user_last_name", user.get("last_name"));
        v.add("user_image", user.get("image_url"));
        v.addProperty("time_left_to_responds_trip", status(o) == WAITING ? timeLeft(o) : 0);
        return v;
    }

    private JsonObject requestList(JsonObject o) {
        JsonObject v = new JsonObject();
        v.add("_id", o.get("_id"));
        JsonArray requests = new JsonArray();
        requests.add(orderView(o));
        v.add("requests", requests);
        return v;
    }

    private JsonObject statusAnswer(JsonObject o) {
        JsonObject a = ok();
        a.add("delivery_status", o.get("delivery_status"));
        a.add("request", orderView(o));
        a.add("user_detail", o.get("user_detail"));
        return a;
    }

    private JsonObject invoice(JsonObject o) {
        JsonObject a = ok();
        a.add("order_payment", bill(o));
        a.add("currency", o.get("currency"));
        a.add("payment_gateway_name", o.get("payment_gateway_name"));
        return a;
    }

    private JsonObject degDegView(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.remove("rejected_provider_ids");
        v.remove("offered_at");
        return v;
    }

    /** The provider's completed request whose key has the value, or null. */
    private JsonObject completedFor(JsonObject p, String key, String value) {
        JsonObject o = find(b.list("orders"), key, value);
        return o != null && assignedTo(o, p) && status(o) == COMPLETED ? o : null;
    }

    private JsonObject rate(StubBackend.Request r, String whom) {
        JsonObject p = b.provider(r);
        if (p == null) return error(INVALID_TOKEN);
        JsonObject o = completedFor(p, "_id", r.string("request_id"));
        if (o == null) return error(NOT_FOUND);
        double rating = r.number("provider_rating_to_" + whom);
        if (!(rating >= 1 && rating <= 5)) return error(INVALID_INPUT);
        if (o.has("is_provider_rated_to_" + whom) && o.get("is_provider_rated_to_" + whom).getAsBoolean()) return error(ALREADY_RATED);
        o.addProperty("provider_rating_to_" + whom, rating);
        o.addProperty("provider_review_to_" + whom, r.string("provider_review_to_" + whom));
        o.addProperty("is_provider_rated_to_" + whom, true);
        JsonObject answer = ok();
        answer.addProperty("message", StubBackend.RATED);
        return answer;
    }

    /** The provider's completed, or store-cancelled, requests finished within the range. */
    private List<JsonObject> finished(JsonObject p, long[] range) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders()) {
            if (!assignedTo(o, p) || status(o) != COMPLETED && status(o) != STORE_CANCELLED || !o.has("completed_at")) continue;
            long at = millis(o.get("completed_at").getAsString());
            if (at >= range[0] && at < range[1]) list.add(o);
        }
        return list;
    }

    /** Earnings, statistics and (weekly) the day totals of the provider's deliveries in the range. */
    private JsonObject earnings(JsonObject p, long[] range, boolean weekly) {
        String[] sums = {"total_service_price", "total_admin_tax_price", "total_delivery_price", "total_admin_profit_on_delivery",
                "provider_paid_order_payment", "provider_have_cash_payment", "pay_to_provider", "total_surge_price"};
        double[] total = new double[sums.length];
        double income = 0, added = 0, deducted = 0, transferred = 0;
        long jobTime = 0;
        double[] days = new double[7];
        JsonArray bills = new JsonArray();
        String currency = "";
        for (JsonObject o : finished(p, range)) {
            if (status(o) != COMPLETED) continue;
            JsonObject bill = bill(o);
            bills.add(bill);
            currency = o.get("currency").getAsString();
            for (int i = 0; i < sums.length; i++) if (bill.has(sums[i])) total[i] += bill.get(sums[i]).getAsDouble();
            income += bill.get("total_provider_income").getAsDouble();
            double pay = bill.get("pay_to_provider").getAsDouble();
            if (pay > 0) added += pay; else deducted -= pay;
            long completedAt = millis(o.get("completed_at").getAsString());
            jobTime += (completedAt - millis(o.get("accepted_at").getAsString())) / 1000;
            // Day index from the start of the range: completion 50 hours after range[0] gives 50 /
            // 24 = 2, so it counts toward date3; days past the seventh are dropped.
            int day = (int) ((completedAt - range[0]) / 86_400_000L);
            if (day < 7) days[day] += bill.get("total_provider_income").getAsDouble();
        }
        for (JsonElement e : b.list("wallet_requests")) {
            JsonObject w = e.getAsJsonObject();
            long at = millis(w.get("created_at").getAsString());
            int s = w.get("wallet_status").getAsInt();
            if (w.get("user_id").getAsString().equals(p.get("_id").getAsString()) && (s == 3 || s == 4) && at >= range[0] && at < range[1]) {
                transferred += w.get("approved_requested_wallet_amount").getAsDouble();
            }
        }
        JsonObject orderTotal = new JsonObject();
        for (int i = 0; i < sums.length; i++) orderTotal.addProperty(sums[i], round2(total[i]));
        orderTotal.addProperty("total_provider_profit", round2(income));
        orderTotal.addProperty("total_earning", round2(income));
        // Cash on hand is the cash the provider took minus what he paid for orders, summed over
        // the completed bills.
        orderTotal.addProperty("total_provider_have_cash_payment_on_hand", round2(total[5] - total[4]));
        orderTotal.addProperty("total_added_wallet_income", round2(added));
        orderTotal.addProperty("total_deduct_wallet_income", round2(deducted));
        orderTotal.addProperty("total_wallet_income_set", round2(added - deducted));
        orderTotal.addProperty("total_transferred_amount", round2(transferred));
        orderTotal.add("wallet", p.get("wallet"));

        JsonObject stats = statistics(p, range, jobTime);
        JsonObject a = ok();
        a.addProperty("currency", currency);
        a.add("order_total", orderTotal);
        a.add("order_payments", bills);
        a.add("provider_analytic_daily", stats);
        // The same statistics object is sent under both keys, for daily and weekly calls alike.
        a.add("provider_analytic_weekly", stats);
        if (weekly) {
            JsonObject dates = new JsonObject();
            JsonObject dayTotals = new JsonObject();
            for (int i = 0; i < 7; i++) {
                dates.addProperty("date" + (i + 1), iso(range[0] + i * 86_400_000L));
                dayTotals.addProperty("date" + (i + 1), String.valueOf(round2(days[i])));
            }
            a.add("date", dates);
            a.add("order_day_total", dayTotals);
        }
        return a;
    }

    private JsonObject statistics(JsonObject p, long[] range, long jobTime) {
        int[] counts = new int[COUNTS.length];
        for (JsonElement e : b.list("request_events")) {
            JsonObject event = e.getAsJsonObject();
            long at = event.get("at").getAsLong();
            if (!event.get("provider_id").getAsString().equals(p.get("_id").getAsString()) || at < range[0] || at >= range[1]) continue;
            for (int i = 0; i < COUNTS.length; i++) if (event.get("delivery_status").getAsString().equals(COUNTS[i][1])) counts[i]++;
        }
        int accepted = counts[0], rejected = counts[1], cancelled = counts[2], completed = counts[3];
        int received = accepted + rejected;
        JsonObject s = new JsonObject();
        s.addProperty("received", received);
        // not_answered is always 0, since record is only ever given 11, 111, 112 or 25.
        s.addProperty("not_answered", 0);
        for (int i = 0; i < COUNTS.length; i++) s.addProperty(COUNTS[i][0], counts[i]);
        s.addProperty("acception_ratio", received == 0 ? 0 : round2(accepted * 100.0 / received));
        s.addProperty("rejection_ratio", received == 0 ? 0 : round2(rejected * 100.0 / received));
        s.addProperty("completed_ratio", accepted == 0 ? 0 : round2(completed * 100.0 / accepted));
        s.addProperty("cancellation_ratio", accepted == 0 ? 0 : round2(cancelled * 100.0 / accepted));
        s.addProperty("total_active_job_time", jobTime);
        s.addProperty("total_online_time", b.onlineSeconds(p, range[0], range[1]));
        return s;
    }

    private static final Pattern US_DAY = Pattern.compile("(\\d{1,2})-(\\d{1,2})-(\\d{4})");
    private static final Pattern DAY = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");

    /**
     * From the start of the first day to the end of the last, in the device's time zone. The app
     * sends days as yyyy-MM-dd, yyyy-M-d (daily earning's picker) or MM-dd-yyyy (its first load).
     */
    private static long[] range(String from, String to) {
        LocalDate start = day(from), end = day(to);
        if (start == null || end == null || end.isBefore(start)) return null;
        // Days are cut in the JVM's default zone, so a test running in another zone gets other
        // bounds for the same dates.
        ZoneId zone = ZoneId.systemDefault();
        return new long[]{start.atStartOfDay(zone).toInstant().toEpochMilli(), end.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()};
    }

    private static LocalDate day(String text) {
        try {
            Matcher m = US_DAY.matcher(text);
            // The MM-dd-yyyy form is tried first; both patterns must match the whole text, and a
            // day that does not exist, such as 02-30-2024, gives null.
            if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            m = DAY.matcher(text);
            if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (java.time.DateTimeException e) {
            return null;
        }
        return null;
    }
}
