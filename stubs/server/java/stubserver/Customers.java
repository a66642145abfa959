// The back end's small working replacement, for tests and the start command: the customers endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

/**
 * Serves the customer endpoints from the in-memory customer records in r.store.customers; register
 * binds each path to a handler. Each handler takes a Req and returns reply(message, data).
 * Handlers that act on one customer first resolve it through customer(r), which reads customer_id,
 * or vendor_id when customer_id is empty, and checks it against the caller's account through
 * Store.owned. Edits change the stored JsonObject in place. view sends a deep copy without
 * signup_template_items and with vendor_id set to customer_id. findOrAdd matches on phone, or on
 * email ignoring case when no phone is given; otherwise it appends a new record with
 * registration_status "0". The sign-up handlers work only on records that hold
 * signup_template_items and raise a Refusal otherwise.
 */
final class Customers {

    /** Registration statuses of a customer who signed up through the form: verified, pending (3, 4), rejected, resubmit. */
    private static final Set<String> FORM_STATUSES = Set.of("1", "3", "4", "5", "6");

    private Customers() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/customer/view_customers_with_pagination", Customers::list);
        routes.put("/find_customer_with_name_manager", Customers::byName);
        routes.put("/customer/get_customer_tags", Customers::tags);
        routes.put("/customer/view_customer_profile", Customers::profile);
        routes.put("/customer/edit", Customers::edit);
        routes.put("/customer/block_unblock_vendor", Customers::block);
        routes.put("/customer/delete_customer", Customers::delete);
        routes.put("/customer/view_signup_vendor", Customers::signup);
        routes.put("/customer/edit_signup_vendor", Customers::editSignup);
        routes.put("/customer/update_signup_vendor_status", Customers::signupStatus);
    }

    /** The customer of customer_id (or vendor_id, the same number here). */
    private static JsonObject customer(Req r) {
        String id = r.opt("customer_id").isEmpty() ? r.need("vendor_id") : r.opt("customer_id");
        return Store.owned(r.store.customers, "customer_id", id, r.account(), "Customer");
    }

    /** A customer as the app reads it (CustomerDetails). */
    static JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("signup_template_items");
        v.addProperty("vendor_id", c.get("customer_id").getAsInt());
        return v;
    }

    /** The account's customer of the phone (or else the email), added when there is none; null without name, phone and email. */
    static JsonObject findOrAdd(Store s, JsonObject account, String name, String phone, String email, String address,
                                String latitude, String longitude) {
        if (name.isEmpty() && phone.isEmpty() && email.isEmpty()) {
            return null;
        }
        for (JsonObject c : Store.where(s.customers, "user_id", account.get("user_id").getAsInt())) {
            if ((!phone.isEmpty() && c.get("phone").getAsString().equals(phone))
                    || (phone.isEmpty() && !email.isEmpty() && c.get("email").getAsString().equalsIgnoreCase(email))) {
                return c;
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("customer_id", s.newId());
        c.addProperty("user_id", account.get("user_id").getAsInt());
        c.addProperty("name", name.isEmpty() ? phone.isEmpty() ? email : phone : name);
        c.addProperty("email", email);
        c.addProperty("phone", phone);
        c.addProperty("address", address);
        c.addProperty("latitude", latitude);
        c.addProperty("longitude", longitude);
        c.addProperty("tags", "");
        c.addProperty("registration_status", "0");
        c.addProperty("is_blocked", 0);
        c.addProperty("vendor_image", "");
        s.customers.add(c);
        return c;
    }

    /** The account's customers whose name, email or phone holds the search text, limit of them from offset. */
    private static JsonObject list(Req r) {
        JsonObject account = r.account();
        String search = r.opt("search").toLowerCase();
        List<JsonObject> all = Store.where(r.store.customers, "user_id", account.get("user_id").getAsInt());
        all.removeIf(c -> !(c.get("name").getAsString() + " " + c.get("email").getAsString() + " "
                + c.get("phone").getAsString()).toLowerCase().contains(search));
        int offset = Math.max(0, r.num("offset", 0));
        int limit = Math.max(0, r.num("limit", all.size()));
        JsonArray page = new JsonArray();
        for (JsonObject c : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))) {
            page.add(view(c));
        }
        return reply(page.size() + " of " + all.size() + " customers", page);
    }

    /** The account's customers whose name holds customer_name (the create screen's look-up). */
    private static JsonObject byName(Req r) {
        JsonObject account = r.account();
        String name = r.need("customer_name").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonObject c : Store.where(r.store.customers, "user_id", account.get("user_id").getAsInt())) {
            if (c.get("name").getAsString().toLowerCase().contains(name)) {
                found.add(view(c));
            }
        }
        return reply(found.size() + " customers", found);
    }

    private static JsonObject tags(Req r) {
        JsonObject account = r.account();
        return reply("Customer tags fetched", Agents.tags(Store.where(r.store.customers, "user_id", account.get("user_id").getAsInt())));
    }

    private static JsonObject profile(Req r) {
        JsonArray details = new JsonArray();
        details.add(view(customer(r)));
        JsonObject data = new JsonObject();
        data.add("cust_details", details);
        return reply("Customer profile fetched", data);
    }

    private static JsonObject edit(Req r) {
        JsonObject c = customer(r);
        r.need("name");
        r.copy(c, "name", "email", "phone", "address", "latitude", "longitude", "tags");
        return reply("Customer " + c.get("name").getAsString() + " updated", null);
    }

    /** is_blocked 1 blocks, 0 unblocks. */
    private static JsonObject block(Req r) {
        JsonObject c = customer(r);
        int blocked = r.num("is_blocked", -1);
        if (blocked != 0 && blocked != 1) {
            throw new Refusal(StubServer.PARAMETER_MISSING, "is_blocked is missing");
        }
        c.addProperty("is_blocked", blocked);
        return reply(c.get("name").getAsString() + (blocked == 1 ? " is blocked" : " is unblocked"), null);
    }

    private static JsonObject delete(Req r) {
        JsonObject c = customer(r);
        r.store.customers.remove(c);
        return reply("Customer " + c.get("name").getAsString() + " deleted", null);
    }

    /** A form customer's sign-up template and filled fields. */
    private static JsonObject formCustomer(Req r) {
        JsonObject c = customer(r);
        if (!c.has("signup_template_items")) {
            throw new Refusal(SHOW_ERROR, c.get("name").getAsString() + " did not sign up through a form");
        }
        return c;
    }

    private static JsonObject signup(Req r) {
        JsonObject c = formCustomer(r);
        JsonObject data = new JsonObject();
        data.add("signup_template_items", c.get("signup_template_items"));
        data.addProperty("vendor_id", c.get("customer_id").getAsInt());
        data.addProperty("signup_template_name", c.get("signup_template_name").getAsString());
        return reply("Sign-up fetched", data);
    }

    private static JsonObject editSignup(Req r) {
        JsonObject c = formCustomer(r);
        if (!r.need("template_name").equals(c.get("signup_template_name").getAsString())) {
            throw new Refusal(SHOW_ERROR, "Unknown template " + r.opt("template_name"));
        }
        c.add("signup_template_items", JsonParser.parseString(r.need("fields")).getAsJsonArray());
        return reply("Sign-up details updated", null);
    }

    /** registration_status: 1 verified, 5 rejected, 6 asked to resubmit (3 or 4 pending). */
    private static JsonObject signupStatus(Req r) {
        JsonObject c = formCustomer(r);
        String status = r.need("registration_status");
        if (!FORM_STATUSES.contains(status)) {
            throw new Refusal(SHOW_ERROR, "Unknown registration status " + status);
        }
        c.addProperty("registration_status", status);
        return reply("Registration status updated", null);
    }
}
