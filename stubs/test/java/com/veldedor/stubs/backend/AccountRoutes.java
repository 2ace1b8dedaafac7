// Stand-in for the app's two HTTP backends: part of the stub backend (see StubBackend).
package com.veldedor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.veldedor.stubs.backend.StubBackend.CANNOT_CANCEL;
import static com.veldedor.stubs.backend.StubBackend.INVALID_INPUT;
import static com.veldedor.stubs.backend.StubBackend.INVALID_TOKEN;
import static com.veldedor.stubs.backend.StubBackend.NOT_ENOUGH_WALLET;
import static com.veldedor.stubs.backend.StubBackend.NOT_FOUND;
import static com.veldedor.stubs.backend.StubBackend.WRONG_CREDENTIALS;
import static com.veldedor.stubs.backend.StubBackend.error;
import static com.veldedor.stubs.backend.StubBackend.failure;
import static com.veldedor.stubs.backend.StubBackend.find;
import static com.veldedor.stubs.backend.StubBackend.iso;
import static com.veldedor.stubs.backend.StubBackend.ok;
import static com.veldedor.stubs.backend.StubBackend.pick;
import static com.veldedor.stubs.backend.StubBackend.round2;

/**
 * The stub backend's answers for wallet, payments, cards, banks, vehicles and documents. Cards,
 * banks, wallet lines and withdrawal requests keep their owner in "user_id" / "bank_holder_id";
 * documents keep theirs (a provider, type 8, or a vehicle, type 9) in "user_id" and their kind
 * (an entry of "document_types") in "document_id". No payment is ever made.
 */
class AccountRoutes {
    private static final String[] WALLET = {"unique_id", "created_at", "wallet_status", "wallet_comment_id", "added_wallet",
            "from_currency_code", "to_currency_code"};
    private static final String[] WALLET_REQUEST = {"_id", "unique_id", "created_at", "wallet_status", "requested_wallet_amount",
            "approved_requested_wallet_amount", "total_wallet_amount", "after_total_wallet_amount", "admin_currency_code",
            "is_payment_mode_cash"};
    private static final String[] BANK = {"_id", "bank_holder_id", "bank_holder_type", "bank_account_holder_name", "account_number",
            "routing_number", "is_selected"};
    private static final String[] CARD = {"_id", "last_four", "card_type", "is_default"};
    private static final String[] VEHICLE_FORM = {"vehicle_name", "vehicle_model", "vehicle_plate_no", "vehicle_color", "vehicle_year"};

    private final StubBackend b;

    AccountRoutes(StubBackend backend) {
        this.b = backend;
    }

    void register() {
        registerPayments();
        registerWallet();
        registerBanks();
        registerVehicles();
        registerDocuments();
    }

    private void registerPayments() {
        b.route("get_payment_gateway", r -> {
            JsonObject p = b.provider(r, "user_id");
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = ok();
            o.add("payment_gateway", b.list("payment_gateways"));
            o.add("wallet", p.get("wallet"));
            o.add("wallet_currency_code", p.get("wallet_currency_code"));
            return o;
        });
        b.route("get_card_list", r -> {
            JsonObject p = b.provider(r, "user_id");
            if (p == null) return failure(INVALID_TOKEN);
            JsonObject o = ok();
            o.add("cards", owned("cards", "user_id", p, CARD));
            return o;
        });
        b.route("add_card", r -> {
            JsonObject p = b.provider(r, "user_id");
            if (p == null) return failure(INVALID_TOKEN);
            // The card is checked only for a non-empty payment token, four digits and a known
            // gateway id; the token is stored as sent and never checked with any gateway.
            if (r.string("payment_token").isEmpty() || !r.string("last_four").matches("\\d{4}")
                    || find(b.list("payment_gateways"), "_id", r.string("payment_id")) == null) {
                return failure(INVALID_INPUT);
            }
            JsonObject card = new JsonObject();
            card.addProperty("_id", b.newId());
            card.add("user_id", p.get("_id"));
            card.addProperty("last_four", r.string("last_four"));
            card.addProperty("card_type", r.string("card_type"));
            card.addProperty("payment_token", r.string("payment_token"));
            card.addProperty("payment_id", r.string("payment_id"));
            // The count is taken before the card is added to the list, so only a provider's first
            // card starts as the default.
            card.addProperty("is_default", owned("cards", "user_id", p, CARD).size() == 0);
            b.list("cards").add(card);
            JsonObject o = ok();
            o.add("card", pick(card, CARD));
            return o;
        });
        b.route("select_card", r -> {
            JsonObject p = b.provider(r, "user_id");
            if (p == null) return failure(INVALID_TOKEN);
            JsonObject card = ownedOne("cards", "user_id", p, r.string("card_id"));
            if (card == null) return failure(NOT_FOUND);
            for (JsonElement e : b.list("cards")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("user_id").equals(p.get("_id"))) c.addProperty("is_default", c == card);
            }
            JsonObject o = ok();
            o.add("card", pick(card, CARD));
            return o;
        });
        b.route("delete_card", r -> {
            JsonObject p = b.provider(r, "user_id");
            if (p == null) return failure(INVALID_TOKEN);
            JsonObject card = ownedOne("cards", "user_id", p, r.string("card_id"));
            if (card == null) return failure(NOT_FOUND);
            b.list("cards").remove(card);
            return ok();
        });
        b.route("add_wallet_amount", r -> {
            JsonObject p = b.provider(r, "user_id");
            if (p == null) return error(INVALID_TOKEN);
            double amount = r.number("wallet");
            if (ownedOne("cards", "user_id", p, r.string("card_id")) == null
                    || find(b.list("payment_gateways"), "_id", r.string("payment_id")) == null || !(amount > 0)) {
                return error(INVALID_INPUT);
            }
            // The wallet is credited at once with the full amount, and nothing is charged to the
            // card or gateway named in the request.
            b.addToWallet(p, amount, 2);
            JsonObject o = ok();
            o.add("wallet", p.get("wallet"));
            o.add("wallet_currency_code", p.get("wallet_currency_code"));
            return o;
        });
    }

    private void registerWallet() {
        b.route("get_wallet_history", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = ok();
            o.add("wallet_history", owned("wallet_history", "user_id", p, WALLET));
            return o;
        });
        b.route("get_wallet_request_list", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject o = ok();
            o.add("wallet_request_detail", owned("wallet_requests", "user_id", p, WALLET_REQUEST));
            return o;
        });
        // The amount asked for is held: it leaves the wallet now and comes back if cancelled.
        b.route("create_wallet_request", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            double amount = r.number("requested_wallet_amount");
            boolean cash = Boolean.parseBoolean(r.string("is_payment_mode_cash"));
            JsonElement bank = r.body.get("transaction_details");
            JsonObject bankDetail = bank != null && bank.isJsonObject() && bank.getAsJsonObject().has("_id")
                    ? ownedOne("banks", "bank_holder_id", p, bank.getAsJsonObject().get("_id").getAsString()) : null;
            if (!(amount > 0) || r.string("description").isEmpty() || !cash && bankDetail == null) return error(INVALID_INPUT);
            double before = p.get("wallet").getAsDouble();
            if (amount > before) return error(NOT_ENOUGH_WALLET);
            b.addToWallet(p, -amount, 8);
            JsonObject w = new JsonObject();
            w.addProperty("_id", b.newId());
            w.addProperty("unique_id", b.nextUniqueId("wallet_requests"));
            w.add("user_id", p.get("_id"));
            w.addProperty("created_at", iso(System.currentTimeMillis()));
            // A new request always starts at status 1 with an approved amount of 0; in this file
            // only a cancellation changes it later, to 5.
            w.addProperty("wallet_status", 1);
            w.addProperty("requested_wallet_amount", round2(amount));
            w.addProperty("approved_requested_wallet_amount", 0);
            w.addProperty("total_wallet_amount", before);
            w.add("after_total_wallet_amount", p.get("wallet"));
            w.add("admin_currency_code", p.get("wallet_currency_code"));
            w.addProperty("is_payment_mode_cash", cash);
            w.addProperty("description", r.string("description"));
            w.add("bank_detail_id", bankDetail == null ? null : bankDetail.get("_id"));
            b.list("wallet_requests").add(w);
            return ok();
        });
        // The app sends only the request's id here (no provider, no server token).
        b.route("cancel_wallet_request", r -> {
            JsonObject w = find(b.list("wallet_requests"), "_id", r.string("id"));
            if (w == null) return error(NOT_FOUND);
            int status = w.get("wallet_status").getAsInt();
            if (status != 1 && status != 2) return error(CANNOT_CANCEL);
            w.addProperty("wallet_status", 5);
            JsonObject p = find(b.list("providers"), "_id", w.get("user_id").getAsString());
            b.addToWallet(p, w.get("requested_wallet_amount").getAsDouble(), 8);
            return ok();
        });
    }

    private void registerBanks() {
        b.route("get_bank_detail", r -> {
            JsonObject p = b.provider(r, "bank_holder_id");
            if (p == null) return error(INVALID_TOKEN);
            return banks(p);
        });
        b.route("add_bank_detail", r -> {
            JsonObject p = b.provider(r, "bank_holder_id");
            if (p == null) return error(INVALID_TOKEN);
            if (r.string("bank_account_holder_name").trim().isEmpty() || r.string("account_number").trim().isEmpty()
                    || r.string("routing_number").trim().isEmpty()) {
                return error(INVALID_INPUT);
            }
            JsonObject bank = new JsonObject();
            bank.addProperty("_id", b.newId());
            bank.add("bank_holder_id", p.get("_id"));
            // The holder type is always 8, the provider kind, whatever the request carries.
            bank.addProperty("bank_holder_type", 8);
            for (String f : new String[]{"bank_account_holder_name", "account_number", "routing_number"}) bank.addProperty(f, r.string(f).trim());
            bank.addProperty("is_selected", owned("banks", "bank_holder_id", p, BANK).size() == 0);
            b.list("banks").add(bank);
            return banks(p);
        });
        b.route("select_bank_detail", r -> {
            JsonObject p = b.provider(r, "bank_holder_id");
            if (p == null) return error(INVALID_TOKEN);
            JsonObject bank = ownedOne("banks", "bank_holder_id", p, r.string("bank_detail_id"));
            if (bank == null) return error(NOT_FOUND);
            for (JsonElement e : b.list("banks")) {
                JsonObject k = e.getAsJsonObject();
                if (k.get("bank_holder_id").equals(p.get("_id"))) k.addProperty("is_selected", k == bank);
            }
            return ok();
        });
        // Deleting asks for the account's password (or, for a social account, its social id), not the token.
        b.route("delete_bank_detail", r -> {
            JsonObject p = find(b.list("providers"), "_id", r.string("bank_holder_id"));
            if (p == null) return error(INVALID_TOKEN);
            String password = r.string("password");
            // The password is compared as plain text with the stored one; with no password, the
            // social id sent must be among the provider's social ids.
            boolean verified = password.isEmpty()
                    ? !r.string("social_id").isEmpty() && p.getAsJsonArray("social_ids").contains(r.body.get("social_id"))
                    : password.equals(p.get("password").getAsString());
            if (!verified) return error(WRONG_CREDENTIALS);
            JsonObject bank = ownedOne("banks", "bank_holder_id", p, r.string("bank_detail_id"));
            if (bank == null) return error(NOT_FOUND);
            b.list("banks").remove(bank);
            return banks(p);
        });
    }

    private void registerVehicles() {
        b.route("get_vehicle_list", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonArray list = new JsonArray();
            for (JsonElement e : b.list("vehicles")) {
                if (e.getAsJsonObject().get("provider_id").equals(p.get("_id"))) list.add(e);
            }
            JsonObject o = ok();
            o.add("provider_vehicles", list);
            return o;
        });
        b.route("select_vehicle", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject vehicle = ownedOne("vehicles", "provider_id", p, r.string("vehicle_id"));
            if (vehicle == null) return error(NOT_FOUND);
            for (JsonElement e : b.list("vehicles")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("provider_id").equals(p.get("_id"))) v.addProperty("is_selected", v == vehicle);
            }
            p.add("selected_vehicle_id", vehicle.get("_id"));
            return ok();
        });
        b.route("add_vehicle", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            if (!vehicleFormFilled(r)) return error(INVALID_INPUT);
            JsonObject v = new JsonObject();
            v.addProperty("_id", b.newId());
            v.add("provider_id", p.get("_id"));
            for (String f : VEHICLE_FORM) v.addProperty(f, r.string(f).trim());
            // New vehicles always start unapproved with no admin vehicle id, and nothing in this
            // file approves them.
            v.addProperty("is_approved", false);
            v.addProperty("admin_vehicle_id", "");
            boolean first = p.get("selected_vehicle_id").getAsString().isEmpty();
            v.addProperty("is_selected", first);
            v.add("vehicle_detail", new JsonArray());
            b.list("vehicles").add(v);
            v.addProperty("is_document_uploaded", b.documentsUploaded(v.get("_id").getAsString(), 9));
            p.getAsJsonArray("vehicle_ids").add(v.get("_id"));
            if (first) p.add("selected_vehicle_id", v.get("_id"));
            return vehicleAnswer(v);
        });
        b.route("update_vehicle", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(INVALID_TOKEN);
            JsonObject v = ownedOne("vehicles", "provider_id", p, r.string("vehicle_id"));
            if (v == null) return error(NOT_FOUND);
            if (!vehicleFormFilled(r)) return error(INVALID_INPUT);
            for (String f : VEHICLE_FORM) v.addProperty(f, r.string(f).trim());
            return vehicleAnswer(v);
        });
    }

    private void registerDocuments() {
        // A vehicle's documents (type 9) are asked for by the vehicle's id; the app sends no token for them.
        b.route("get_document_list", r -> {
            String owner = owner(r, "");
            if (owner == null) return error(INVALID_TOKEN);
            int type = (int) r.number("type");
            JsonObject o = ok();
            o.add("documents", documents(owner, type));
            o.addProperty("is_document_uploaded", b.documentsUploaded(owner, type));
            return o;
        });
        b.route("upload_document", r -> {
            String owner = owner(r, r.string("user_type_id"));
            if (owner == null) return error(INVALID_TOKEN);
            int type = (int) r.number("type");
            // This call is kept for its side effect: it creates an empty document for each missing
            // type, so the find below can locate the id the app was given.
            documents(owner, type);
            JsonObject doc = find(b.list("documents"), "_id", r.string("document_id"));
            if (doc == null || !doc.get("user_id").getAsString().equals(owner)) return error(NOT_FOUND);
            JsonObject kind = find(b.list("document_types"), "_id", doc.get("document_id").getAsString());
            // Only an image URL string is taken; no file content is received, and an empty URL
            // keeps the one already stored.
            String image = r.string("image_url").isEmpty() ? doc.get("image_url").getAsString() : r.string("image_url");
            if (image.isEmpty() || kind.get("is_unique_code").getAsBoolean() && r.string("unique_code").trim().isEmpty()
                    || kind.get("is_expired_date").getAsBoolean() && r.string("expired_date").isEmpty()) {
                return error(INVALID_INPUT);
            }
            doc.addProperty("image_url", image);
            doc.addProperty("unique_code", r.string("unique_code").trim());
            doc.addProperty("expired_date", r.string("expired_date"));
            boolean uploaded = b.documentsUploaded(owner, type);
            JsonObject ownerEntry = find(b.list(type == 9 ? "vehicles" : "providers"), "_id", owner);
            ownerEntry.addProperty("is_document_uploaded", uploaded);
            JsonObject o = ok();
            o.addProperty("is_document_uploaded", uploaded);
            if (!uploaded) o.addProperty("message", StubBackend.DOCUMENT_UPLOADED);
            o.add("image_url", doc.get("image_url"));
            o.add("unique_code", doc.get("unique_code"));
            o.add("expired_date", doc.get("expired_date"));
            return o;
        });
    }

    /**
     * Whose documents a call is about: for type 8 the signed-in provider (id and server token);
     * for type 9 the vehicle named by "id", which must belong to the given provider id when one is
     * given. Null when neither fits.
     */
    private String owner(StubBackend.Request r, String providerId) {
        int type = (int) r.number("type");
        if (type == 8) {
            JsonObject p = b.provider(r, "id");
            return p == null ? null : p.get("_id").getAsString();
        }
        JsonObject v = find(b.list("vehicles"), "_id", r.string("id"));
        if (type != 9 || v == null || !providerId.isEmpty() && !providerId.equals(v.get("provider_id").getAsString())) return null;
        return v.get("_id").getAsString();
    }

    /** The owner's documents, one per document type of his kind, as the app's ProviderDocument. */
    private JsonArray documents(String owner, int type) {
        JsonArray list = new JsonArray();
        for (JsonElement e : b.list("document_types")) {
            JsonObject kind = e.getAsJsonObject();
            if (kind.get("type").getAsInt() != type) continue;
            JsonObject doc = null;
            for (JsonElement d : b.list("documents")) {
                JsonObject o = d.getAsJsonObject();
                if (o.get("user_id").getAsString().equals(owner) && o.get("document_id").equals(kind.get("_id"))) doc = o;
            }
            if (doc == null) {
                doc = new JsonObject();
                doc.addProperty("_id", b.newId());
                doc.add("document_id", kind.get("_id"));
                doc.addProperty("user_id", owner);
                doc.addProperty("type", type);
                doc.addProperty("image_url", "");
                doc.addProperty("unique_code", "");
                doc.addProperty("expired_date", "");
                b.list("documents").add(doc);
            }
            JsonObject v = pick(doc, "_id", "image_url", "unique_code", "expired_date");
            v.add("document_details", pick(kind, "document_name", "is_mandatory", "is_expired_date", "is_unique_code"));
            list.add(v);
        }
        return list;
    }

    private boolean vehicleFormFilled(StubBackend.Request r) {
        for (String f : VEHICLE_FORM) if (!f.equals("vehicle_year") && r.string(f).trim().isEmpty()) return false;
        return true;
    }

    private JsonObject vehicleAnswer(JsonObject v) {
        JsonObject o = ok();
        o.add("provider_vehicle", v);
        o.add("document_list", documents(v.get("_id").getAsString(), 9));
        return o;
    }

    private JsonObject banks(JsonObject p) {
        JsonObject o = ok();
        o.add("bank_detail", owned("banks", "bank_holder_id", p, BANK));
        return o;
    }

    /** The entries of a list that belong to the provider, each cut to the app's fields. */
    private JsonArray owned(String name, String ownerKey, JsonObject p, String[] fields) {
        JsonArray list = new JsonArray();
        for (JsonElement e : b.list(name)) {
            if (e.getAsJsonObject().get(ownerKey).equals(p.get("_id"))) list.add(pick(e.getAsJsonObject(), fields));
        }
        return list;
    }

    private JsonObject ownedOne(String name, String ownerKey, JsonObject p, String id) {
        JsonObject o = find(b.list(name), "_id", id);
        return o != null && o.get(ownerKey).equals(p.get("_id")) ? o : null;
    }
}
