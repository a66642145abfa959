// The back end's small working replacement, for tests and the start command: the merchant endpoints (list, report, add, edit, block, delete).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

/**
 * Serves the merchant endpoints from the in-memory merchant records in r.store.merchants; register
 * binds each path to a handler that returns reply(message, data). Handlers that act on one
 * merchant resolve it with merchant(r, field), which passes the id in that field to Store.owned
 * together with the caller's account. signUp and edit both write request fields through fill.
 * Before that, they check emailTaken, which rejects an email that another merchant already uses,
 * ignoring case, or that belongs to an account. report counts the merchant's tasks in the
 * COMPLETED and FAILED status sets and averages their ratings. agentIds collects the distinct
 * non-zero fleet_id values of its tasks, in sorted order. In block, is_blocked carries the new
 * active state, so 0 blocks the merchant and 1 unblocks it. list skips the first offset matches
 * and then stops adding once it holds limit items.
 */
final class Merchants {

    private static final Set<Integer> COMPLETED = Set.of(2, 15), FAILED = Set.of(3, 13);

    private Merchants() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/manager/merchant/view_merchant_with_pagination_filter", Merchants::list);
        routes.put("/manager/merchant/get_merchant", Merchants::choices);
        routes.put("/manager/merchant/report", Merchants::report);
        routes.put("/manager/merchant/sign_up", Merchants::signUp);
        routes.put("/manager/merchant/upload_merchant_docs", Merchants::uploadDocs);
        routes.put("/manager/merchant/get_merchant_data", Merchants::data);
        routes.put("/manager/merchant/edit_merchant", Merchants::edit);
        routes.put("/manager/merchant/block_merchant", Merchants::block);
        routes.put("/manager/merchant/delete", Merchants::delete);
    }

    /** The account's merchants (username, email or phone containing search_text), from offset, at most limit. */
    private static JsonObject list(Req r) {
        int userId = r.account().get("user_id").getAsInt();
        String search = r.opt("search_text").toLowerCase();
        int offset = r.num("offset", 0), limit = r.num("limit", Integer.MAX_VALUE);
        JsonArray merchants = new JsonArray();
        for (JsonObject m : Store.where(r.store.merchants, "user_id", userId)) {
            String text = (Store.text(m, "username") + " " + Store.text(m, "email") + " " + Store.text(m, "phone")).toLowerCase();
            if (!text.contains(search) || offset-- > 0 || merchants.size() >= limit) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", m.get("merchant_id").getAsInt());
            item.addProperty("username", Store.text(m, "username"));
            item.addProperty("email", Store.text(m, "email"));
            item.addProperty("phone", Store.text(m, "phone"));
            merchants.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("merchant", merchants);
        return reply("Merchants fetched", data);
    }

    /** The account's merchants as the dashboard's merchant filter lists them: id (as user_id) and name. */
    private static JsonObject choices(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject m : Store.where(r.store.merchants, "user_id", r.account().get("user_id").getAsInt())) {
            JsonObject item = new JsonObject();
            item.addProperty("user_id", m.get("merchant_id").getAsInt());
            item.addProperty("username", Store.text(m, "username"));
            data.add(item);
        }
        return reply("Merchants fetched", data);
    }

    /** The merchant's contact, state and counts: agents on its tasks, its completed and failed tasks, its tasks' mean rating. */
    private static JsonObject report(Req r) {
        JsonObject m = merchant(r, "merchant_id");
        List<JsonObject> tasks = Store.where(r.store.tasks, "merchant_id", m.get("merchant_id").getAsInt());
        JsonObject d = new JsonObject();
        d.addProperty("merchant_id", m.get("merchant_id").getAsInt());
        d.addProperty("first_name", Store.text(m, "username"));
        d.addProperty("email", Store.text(m, "email"));
        d.addProperty("phone", Store.text(m, "phone"));
        d.addProperty("address", Store.text(m, "address"));
        d.addProperty("is_active", m.get("is_blocked").getAsInt() == 1 ? 0 : 1);
        d.addProperty("total_agents", agentIds(r.store, m).size());
        d.addProperty("completed_task", tasks.stream().filter(t -> COMPLETED.contains(t.get("task_status").getAsInt())).count());
        d.addProperty("failed_task", tasks.stream().filter(t -> FAILED.contains(t.get("task_status").getAsInt())).count());
        d.addProperty("merchant_rating", tasks.stream().filter(t -> t.has("rating"))
                .mapToDouble(t -> t.get("rating").getAsDouble()).average().orElse(0));
        return reply("Merchant report fetched", d);
    }

    /** The agents that hold the merchant's tasks. */
    static Set<Integer> agentIds(Store s, JsonObject merchant) {
        Set<Integer> ids = new TreeSet<>();
        for (JsonObject t : Store.where(s.tasks, "merchant_id", merchant.get("merchant_id").getAsInt())) {
            if (t.get("fleet_id").getAsInt() != 0) {
                ids.add(t.get("fleet_id").getAsInt());
            }
        }
        return ids;
    }

    private static JsonObject signUp(Req r) {
        JsonObject account = r.account();
        String email = r.need("email");
        r.need("password");
        if (emailTaken(r.store, email, null)) {
            throw new Refusal(SHOW_ERROR, "This email is already registered");
        }
        JsonObject m = new JsonObject();
        m.addProperty("merchant_id", r.store.newId());
        m.addProperty("user_id", account.get("user_id").getAsInt());
        m.addProperty("is_blocked", 0);
        m.add("custom_fields", new JsonArray());
        fill(r, m);
        r.store.merchants.add(m);
        return reply("Merchant added", null);
    }

    private static JsonObject edit(Req r) {
        JsonObject m = merchant(r, "merchant_id");
        String email = r.need("email");
        if (emailTaken(r.store, email, m)) {
            throw new Refusal(SHOW_ERROR, "This email is already registered");
        }
        fill(r, m);
        return reply("Merchant updated", null);
    }

    /** The fields that sign-up and edit send; password, permissions and extra fields only when sent. */
    private static void fill(Req r, JsonObject m) {
        m.addProperty("username", r.need("name"));
        m.addProperty("first_name", r.opt("first_name"));
        m.addProperty("last_name", r.opt("last_name"));
        m.addProperty("email", r.need("email"));
        m.addProperty("company_name", r.opt("company_name"));
        m.addProperty("address", r.opt("company_address"));
        m.addProperty("latitude", number(r, "company_latitude"));
        m.addProperty("longitude", number(r, "company_longitude"));
        m.addProperty("commission_percentage", number(r, "commission_percentage"));
        m.addProperty("timezone", r.num("timezone", 0));
        if (!r.opt("password").isEmpty()) {
            m.addProperty("password", r.opt("password"));
        }
        if (!r.opt("phone_directory").isEmpty()) {
            JsonObject phone = JsonParser.parseString(r.opt("phone_directory")).getAsJsonObject();
            m.addProperty("phone", Store.text(phone, "phone"));
            m.addProperty("country_code", Store.text(phone, "country_code"));
        }
        if (!r.opt("merchant_permission").isEmpty()) {
            m.add("merchant_permission", JsonParser.parseString(r.opt("merchant_permission")));
        }
        if (!r.opt("custom_fields").isEmpty()) {
            m.add("custom_fields", JsonParser.parseString(r.opt("custom_fields")));
        }
    }

    /** The field as a number, 0 when absent (the edit screen reads these as numbers). */
    private static double number(Req r, String field) {
        try {
            return Double.parseDouble(r.opt(field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps the uploaded file; its address. */
    private static JsonObject uploadDocs(Req r) {
        r.account();
        String name = r.need("merchant_docs");
        if (!r.files.containsKey("merchant_docs")) {
            throw new Refusal(StubServer.PARAMETER_MISSING, "merchant_docs is missing");
        }
        return reply("File uploaded", new JsonPrimitive(r.base + r.store.upload(name, r.files.get("merchant_docs"))));
    }

    /** The merchant (user_id) as the edit screen reads it. */
    private static JsonObject data(Req r) {
        JsonObject m = merchant(r, "user_id");
        JsonObject d = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "email", "company_name"}) {
            d.addProperty(key, Store.text(m, key));
        }
        d.addProperty("company_address", Store.text(m, "address"));
        d.add("company_latitude", m.get("latitude"));
        d.add("company_longitude", m.get("longitude"));
        d.add("commission_percentage", m.get("commission_percentage"));
        JsonObject phone = new JsonObject();
        phone.addProperty("phone", Store.text(m, "phone"));
        phone.addProperty("country_code", Store.text(m, "country_code"));
        d.add("phone_directory", phone);
        JsonObject permission = m.has("merchant_permission") ? m.getAsJsonObject("merchant_permission").deepCopy() : new JsonObject();
        permission.addProperty("merchant_id", m.get("merchant_id").getAsInt());
        d.add("merchant_permission", permission);
        d.add("custom_fields", m.has("custom_fields") ? m.get("custom_fields") : new JsonArray());
        return reply("Merchant fetched", d);
    }

    /** is_blocked carries the merchant's new active state, as the details screen sends it: 0 blocks the merchant, 1 unblocks it. */
    private static JsonObject block(Req r) {
        JsonObject m = merchant(r, "merchant_id");
        int active = r.num("is_blocked", -1);
        if (active != 0 && active != 1) {
            throw new Refusal(StubServer.PARAMETER_MISSING, "is_blocked is missing");
        }
        int blocked = 1 - active;
        m.addProperty("is_blocked", blocked);
        return reply(blocked == 1 ? "Merchant blocked" : "Merchant unblocked", null);
    }

    private static JsonObject delete(Req r) {
        JsonObject m = merchant(r, "merchant_id");
        r.store.merchants.remove(m);
        return reply("Merchant deleted", null);
    }

    /** The account's merchant whose id is in the field. */
    static JsonObject merchant(Req r, String field) {
        return Store.owned(r.store.merchants, "merchant_id", r.need(field), r.account(), "Merchant");
    }

    private static boolean emailTaken(Store s, String email, JsonObject self) {
        for (JsonElement e : s.merchants) {
            if (e != self && Store.text(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
                return true;
            }
        }
        return s.account(email) != null;
    }
}
