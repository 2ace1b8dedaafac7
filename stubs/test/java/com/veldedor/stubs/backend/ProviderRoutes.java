// Stand-in for the app's two HTTP backends: part of the stub backend (see StubBackend).
package com.veldedor.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.veldedor.stubs.backend.StubBackend.error;
import static com.veldedor.stubs.backend.StubBackend.find;
import static com.veldedor.stubs.backend.StubBackend.ok;

/** The stub backend's answers for app settings, signing in and out, and the provider's status. */
class ProviderRoutes {
    private final StubBackend b;

    ProviderRoutes(StubBackend backend) {
        this.b = backend;
    }

    void register() {
        b.route("get_setting_detail", r -> {
            JsonObject o = b.state.getAsJsonObject("settings").deepCopy();
            o.addProperty("success", true);
            return o;
        });
        b.route("login", this::login);
        b.route("logout", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(StubBackend.INVALID_TOKEN);
            p.addProperty("server_token", "");
            b.setOnline(p, false);
            return ok();
        });
        b.route("change_status", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(StubBackend.INVALID_TOKEN);
            b.setOnline(p, r.body.get("is_online").getAsBoolean());
            if (r.body.has("is_active_for_job")) p.add("is_active_for_job", r.body.get("is_active_for_job"));
            JsonObject o = ok();
            o.add("is_online", p.get("is_online"));
            o.add("is_active_for_job", p.get("is_active_for_job"));
            return o;
        });
        b.route("get_request_count", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(StubBackend.INVALID_TOKEN);
            int count = 0;
            for (JsonElement e : b.list("orders")) {
                if (DeliveryRoutes.waitingFor(e.getAsJsonObject(), p, true)) count++;
            }
            JsonObject o = ok();
            o.addProperty("request_count", count);
            return o;
        });
        b.route("update_location", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return error(StubBackend.INVALID_TOKEN);
            JsonArray location = new JsonArray();
            location.add(r.body.get("latitude"));
            location.add(r.body.get("longitude"));
            p.add("location", location);
            if (r.body.has("bearing")) p.add("bearing", r.body.get("bearing"));
            return ok();
        });
        b.route("get_country_list", r -> {
            JsonObject o = ok();
            o.add("countries", b.list("countries"));
            return o;
        });
        b.route("get_city_list", r -> {
            JsonArray cities = new JsonArray();
            for (JsonElement e : b.list("cities")) {
                if (e.getAsJsonObject().get("country_id").getAsString().equals(r.string("country_id"))) cities.add(e);
            }
            JsonObject o = ok();
            o.add("cities", cities);
            return o;
        });
        registerSignUp();
    }

    /** Registration, its one-time codes and referral, and the forgotten password. */
    private void registerSignUp() {
        b.route("otp_verification", r -> {
            String phone = r.string("phone"), email = r.string("email");
            if (phone.isEmpty() && email.isEmpty()) return StubBackend.failure(StubBackend.INVALID_INPUT);
            if (!phone.isEmpty() && byPhone(r.string("country_phone_code"), phone) != null) return StubBackend.failure(StubBackend.PHONE_TAKEN);
            if (!email.isEmpty() && find(b.list("providers"), "email", email) != null) return StubBackend.failure(StubBackend.EMAIL_TAKEN);
            JsonObject o = ok();
            if (!phone.isEmpty()) o.addProperty("otp_for_sms", newOtp(phone, null));
            if (!email.isEmpty()) o.addProperty("otp_for_email", newOtp(email, null));
            return o;
        });
        b.route("check_referral", r -> {
            if (referrer(r.string("referral_code"), r.string("country_id")) == null) return StubBackend.failure(StubBackend.INVALID_REFERRAL);
            return ok();
        });
        b.route("get_dhaweeye_provider_info", r -> {
            for (JsonElement e : b.list("dhaweeye_providers")) {
                JsonObject d = e.getAsJsonObject();
                String phone = r.string("phone");
                if (!phone.isEmpty() && (phone.equals(d.get("phone").getAsString())
                        || phone.equals(d.get("country_phone_code").getAsString() + d.get("phone").getAsString()))) {
                    JsonObject o = StubBackend.pick(d, "first_name", "last_name", "email", "phone", "country_phone_code", "city", "picture", "password");
                    o.addProperty("success", true);
                    return o;
                }
            }
            return error(StubBackend.PHONE_NOT_REGISTERED);
        });
        b.route("register", this::signUp);
        b.route("forgot_password", r -> {
            JsonObject p = byPhone("", r.string("phone"));
            if (p == null) return error(StubBackend.PHONE_NOT_REGISTERED);
            newOtp(r.string("phone"), p.get("_id").getAsString());
            return ok();
        });
        b.route("verify_otp", r -> {
            JsonObject otp = null;
            for (JsonElement e : b.list("otps")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("to").getAsString().equals(r.string("phone")) && o.has("provider_id")) otp = o;
            }
            if (otp == null || !otp.get("otp").getAsString().equals(r.string("otp"))) return error(StubBackend.WRONG_OTP);
            b.list("otps").remove(otp);
            JsonObject p = find(b.list("providers"), "_id", otp.get("provider_id").getAsString());
            p.addProperty("server_token", b.newId());
            JsonObject o = ok();
            o.add("server_token", p.get("server_token"));
            o.add("id", p.get("_id"));
            return o;
        });
        b.route("new_password", r -> {
            JsonObject p = b.provider(r);
            if (p == null) return StubBackend.failure(StubBackend.INVALID_TOKEN);
            if (r.string("password").isEmpty()) return StubBackend.failure(StubBackend.INVALID_INPUT);
            p.addProperty("password", r.string("password"));
            return ok();
        });
    }

    /** A new provider from the registration form (multipart; the photo part becomes image_url). */
    private JsonObject signUp(StubBackend.Request r) {
        String phone = r.string("phone"), email = r.string("email"), social = r.string("social_id");
        JsonObject city = find(b.list("cities"), "_id", r.string("city_id"));
        boolean bySocial = "social".equals(r.string("login_by"));
        if (r.string("first_name").isEmpty() || phone.isEmpty() || city == null
                || !city.get("country_id").getAsString().equals(r.string("country_id"))
                || (bySocial ? social.isEmpty() : r.string("password").isEmpty())) {
            return error(StubBackend.INVALID_INPUT);
        }
        if (!email.isEmpty() && find(b.list("providers"), "email", email) != null) return error(StubBackend.EMAIL_TAKEN);
        if (byPhone(r.string("country_phone_code"), phone) != null) return error(StubBackend.PHONE_TAKEN);
        JsonObject referrer = null;
        if (!r.string("referral_code").isEmpty()) {
            referrer = referrer(r.string("referral_code"), r.string("country_id"));
            if (referrer == null) return error(StubBackend.INVALID_REFERRAL);
        }
        int uniqueId = b.nextUniqueId("providers");
        JsonObject country = find(b.list("countries"), "_id", r.string("country_id"));
        JsonObject p = new JsonObject();
        p.addProperty("_id", b.newId());
        p.addProperty("unique_id", uniqueId);
        for (String f : new String[]{"first_name", "last_name", "email", "phone", "country_phone_code", "country_id", "address",
                "zipcode", "city_id", "image_url", "device_token", "device_type", "app_version"}) {
            p.addProperty(f, r.string(f));
        }
        p.addProperty("password", bySocial ? "" : r.string("password"));
        p.addProperty("server_token", b.newId());
        JsonArray socialIds = new JsonArray();
        if (!social.isEmpty()) socialIds.add(social);
        p.add("social_ids", socialIds);
        String name = r.string("first_name").replaceAll("[^A-Za-z]", "").toUpperCase(java.util.Locale.US);
        p.addProperty("referral_code", name.substring(0, Math.min(5, name.length())) + uniqueId);
        p.add("referred_by", referrer == null ? null : referrer.get("_id"));
        p.addProperty("is_approved", false);
        p.addProperty("is_email_verified", Boolean.parseBoolean(r.string("is_email_verified")));
        p.addProperty("is_phone_number_verified", Boolean.parseBoolean(r.string("is_phone_number_verified")));
        p.addProperty("is_online", false);
        p.addProperty("is_active_for_job", false);
        p.addProperty("wallet", 0);
        p.add("wallet_currency_code", country.get("currency_code"));
        p.addProperty("selected_vehicle_id", "");
        p.add("vehicle_ids", new JsonArray());
        p.addProperty("is_document_uploaded", b.documentsUploaded(p.get("_id").getAsString(), 8));
        b.list("providers").add(p);
        return signedIn(p);
    }

    /** The provider with this phone number (with or without its country code), or null. */
    private JsonObject byPhone(String countryPhoneCode, String phone) {
        for (JsonElement e : b.list("providers")) {
            JsonObject p = e.getAsJsonObject();
            String code = p.get("country_phone_code").getAsString();
            if (phone.equals(p.get("phone").getAsString()) && (countryPhoneCode.isEmpty() || countryPhoneCode.equals(code))
                    || phone.equals(code + p.get("phone").getAsString())) {
                return p;
            }
        }
        return null;
    }

    /** The provider a referral code belongs to, if referral is open in that country and he lives there. */
    private JsonObject referrer(String code, String countryId) {
        JsonObject country = find(b.list("countries"), "_id", countryId);
        JsonObject p = code.isEmpty() ? null : find(b.list("providers"), "referral_code", code);
        if (country == null || p == null || !country.get("is_referral_provider").getAsBoolean()) return null;
        JsonObject city = find(b.list("cities"), "_id", p.get("city_id").getAsString());
        return city != null && city.get("country_id").getAsString().equals(countryId) ? p : null;
    }

    /** Makes and keeps a six-digit code sent to a phone or e-mail (for a password reset, with the provider). */
    private String newOtp(String to, String providerId) {
        String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
        JsonObject otp = new JsonObject();
        otp.addProperty("to", to);
        otp.addProperty("otp", code);
        if (providerId != null) otp.addProperty("provider_id", providerId);
        b.list("otps").add(otp);
        return code;
    }

    /** Manual sign-in by email or phone with the password; social sign-in by a known social id. */
    private JsonObject login(StubBackend.Request r) {
        JsonObject provider = null;
        if ("social".equals(r.string("login_by"))) {
            for (JsonElement e : b.list("providers")) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("social_ids") && p.getAsJsonArray("social_ids").toString().contains("\"" + r.string("social_id") + "\"")
                        && !r.string("social_id").isEmpty()) {
                    provider = p;
                }
            }
        } else {
            String login = r.string("email");
            JsonObject p = find(b.list("providers"), "email", login);
            if (p == null) p = find(b.list("providers"), "phone", login);
            if (p != null && p.get("password").getAsString().equals(r.string("password"))) provider = p;
        }
        if (provider == null) return error(StubBackend.WRONG_CREDENTIALS);
        provider.addProperty("server_token", b.newId());
        provider.addProperty("device_token", r.string("device_token"));
        return signedIn(provider);
    }

    /** The answer of a sign-in or sign-up: the provider, his selected vehicle and his country's phone lengths. */
    private JsonObject signedIn(JsonObject provider) {
        JsonObject o = ok();
        o.addProperty("message", StubBackend.SIGNED_IN);
        o.add("provider", b.publicProvider(provider));
        JsonObject vehicle = find(b.list("vehicles"), "_id", provider.get("selected_vehicle_id").getAsString());
        if (vehicle != null && vehicle.has("vehicle_detail") && vehicle.getAsJsonArray("vehicle_detail").size() > 0) {
            o.add("vehicle_detail", vehicle.getAsJsonArray("vehicle_detail").get(0));
        }
        o.add("is_vehicle_document_uploaded", vehicle == null ? provider.get("is_document_uploaded") : vehicle.get("is_document_uploaded"));
        JsonObject country = find(b.list("countries"), "country_phone_code", provider.get("country_phone_code").getAsString());
        if (country != null) {
            o.add("minimum_phone_number_length", country.get("minimum_phone_number_length"));
            o.add("maximum_phone_number_length", country.get("maximum_phone_number_length"));
        }
        return o;
    }
}
