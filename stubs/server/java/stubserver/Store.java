// The back end's small working replacement, for tests and the start command: its in-memory store, seeded from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

    final JsonObject seed;
    final JsonArray accounts, teams, agents, tasks, customers, merchants, countries, places;
    /** Task hubs and task templates (their custom fields), per account. */
    final JsonArray hubs, templates;
    /** Consignments (tasks point to theirs by consignment_id) and parcels (tasks point by parcel_id), per account. */
    final JsonArray consignments, parcels;
    /** Uploaded files by path ("/uploads/<id>/<name>"), served back as they are. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Access token to account; one account may hold several (one per sign-in). */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private int nextId;

    Store() {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A string starting with today, today+N or today-N gets that date: "today 09:00:00" -> "2024-05-02 09:00:00".
        Matcher m = Pattern.compile("\"today([+-]\\d+)?").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
            m.appendReplacement(sb, "\"" + d);
        }
        seed = JsonParser.parseString(m.appendTail(sb).toString()).getAsJsonObject();
        nextId = seed.get("next_id").getAsInt();
        accounts = new JsonArray();
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            JsonObject account = newAccount();
            a.getAsJsonObject().entrySet().forEach(e -> account.add(e.getKey(), e.getValue()));
            accounts.add(account);
        }
        teams = seed.getAsJsonArray("teams");
        agents = seed.getAsJsonArray("agents");
        tasks = seed.getAsJsonArray("tasks");
        customers = seed.getAsJsonArray("customers");
        merchants = seed.getAsJsonArray("merchants");
        countries = seed.getAsJsonArray("countries");
        places = seed.getAsJsonArray("places");
        hubs = seed.getAsJsonArray("hubs");
        templates = seed.getAsJsonArray("templates");
        consignments = seed.getAsJsonArray("consignments");
        parcels = seed.getAsJsonArray("parcels");
    }

    /** Test-only: the billing service has taken this account's payment. */
    public synchronized void markPaid(String email) {
        JsonObject account = account(email);
        if (account == null) {
            throw new IllegalArgumentException("No account " + email);
        }
        account.addProperty("paid", true);
    }

    /** Test-only: the store offers this app version; a forced one must be installed before going on. */
    public synchronized void releaseApp(int version, boolean forced) {
        JsonObject release = seed.getAsJsonObject("app_release");
        release.addProperty("current_version", version);
        release.addProperty("is_force_update", forced);
    }

    /** Test-only: callers from this address are now in the country of that code. */
    public synchronized void placeCaller(String ip, String countryCode) {
        for (JsonElement c : countries) {
            c.getAsJsonObject().getAsJsonArray("ips").remove(new JsonPrimitive(ip));
        }
        country(countryCode).getAsJsonArray("ips").add(ip);
    }

    /** A copy of the account fields a new sign-up starts from. */
    JsonObject newAccount() {
        return seed.getAsJsonObject("new_account").deepCopy();
    }

    int newId() {
        return nextId++;
    }

    JsonObject account(String email) {
        for (JsonElement a : accounts) {
            if (a.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject byToken(String token) {
        return tokens.get(token);
    }

    String newToken(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    void dropToken(String token) {
        tokens.remove(token);
    }

    /** The records of an array whose field equals the value (numbers and strings compared as text). */
    static List<JsonObject> where(JsonArray array, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    static JsonObject first(JsonArray array, String field, Object value) {
        List<JsonObject> found = where(array, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The record of that id if the signed-in account holds it; otherwise the request is refused. */
    static JsonObject owned(JsonArray array, String idField, String id, JsonObject account, String what) {
        JsonObject o = first(array, idField, id);
        if (o == null || !o.get("user_id").getAsString().equals(account.get("user_id").getAsString())) {
            throw new StubServer.Refusal(StubServer.SHOW_ERROR, what + " " + id + " not found");
        }
        return o;
    }

    /** The field as text, "" when absent or null. */
    static String text(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Keeps an upload; its path on this server. */
    String upload(String name, byte[] bytes) {
        String path = "/uploads/" + newId() + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, bytes);
        return path;
    }

    JsonObject country(String code) {
        return first(countries, "country_code", code.toUpperCase());
    }

    JsonObject countryOfIp(String ip) {
        for (JsonElement c : countries) {
            if (c.getAsJsonObject().getAsJsonArray("ips").contains(JsonParser.parseString("\"" + ip + "\""))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** -1: no card asked in the country; 1: asked, may be skipped; 0: asked and required (unlisted countries). */
    int cardPolicy(String countryCode) {
        JsonObject c = country(countryCode);
        return c == null ? 0 : c.get("skip_card").getAsInt();
    }
}
