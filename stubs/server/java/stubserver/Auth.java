// The back end's small working replacement, for tests and the start command: sign-in, sign-up, country and billing endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Map;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

final class Auth {

    private Auth() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/manager_login", Auth::login);
        routes.put("/manager_login_via_access_token", Auth::tokenLogin);
        routes.put("/manager_register", Auth::register);
        routes.put("/check_email_exists_manager", Auth::emailExists);
        routes.put("/requestCountryCodeGeoIP2", Auth::countryOfCaller);
        routes.put("/check_skip_card_in_region_manager", Auth::skipCardInRegion);
        routes.put("/forgot_password_manager", Auth::forgotPassword);
        routes.put("/manager_logout", Auth::logout);
        routes.put("/update_user_consent_manager", Auth::consent);
        routes.put("/add_credit_card_manager", Auth::addCard);
    }

    private static JsonObject login(Req r) {
        JsonObject account = r.store.account(r.need("email"));
        if (account == null || !account.get("password").getAsString().equals(r.need("password"))) {
            throw new Refusal(SHOW_ERROR, "Invalid email or password");
        }
        noteDevice(r, account);
        return reply("Logged in successfully", userData(r, account, r.store.newToken(account)));
    }

    private static JsonObject tokenLogin(Req r) {
        JsonObject account = r.account();
        noteDevice(r, account);
        return reply("Logged in successfully", userData(r, account, r.token()));
    }

    private static JsonObject register(Req r) {
        String email = r.need("email");
        String password = r.need("password");
        if (r.store.account(email) != null) {
            throw new Refusal(SHOW_ERROR, "This email is already registered");
        }
        JsonObject account = r.store.newAccount();
        account.addProperty("user_id", r.store.newId());
        account.addProperty("email", email);
        account.addProperty("username", email);
        account.addProperty("password", password);
        account.addProperty("first_name", r.opt("first_name"));
        account.addProperty("last_name", r.opt("last_name"));
        account.addProperty("name", (r.opt("first_name") + " " + r.opt("last_name")).trim());
        account.addProperty("phone", r.opt("country_phone_code") + r.opt("phone"));
        account.addProperty("country_phone_code", r.opt("country_phone_code"));
        account.addProperty("timezone", r.num("timezone", 0));
        account.addProperty("source", r.opt("source"));
        account.addProperty("medium", r.opt("medium"));
        JsonObject country = r.store.country(ipconfig(r).get("country_code").getAsString());
        if (country != null) {
            account.addProperty("country_code", country.get("country_code").getAsString());
            account.addProperty("country", country.get("name").getAsString());
        }
        account.addProperty("trial_ends", LocalDate.now().plusDays(r.store.seed.get("trial_days").getAsInt()).toString());
        r.store.accounts.add(account);
        account.add("fleet", sampleAgent(r, account));
        noteDevice(r, account);
        return reply("Account created", userData(r, account, r.store.newToken(account)));
    }

    private static JsonObject emailExists(Req r) {
        String email = r.need("email");
        if (r.store.account(email) != null) {
            throw new Refusal(SHOW_ERROR, "This email is already registered");
        }
        return reply(email + " is available", null);
    }

    /** Country by the caller's address, from the table of countries. */
    private static JsonObject countryOfCaller(Req r) {
        JsonObject country = r.store.countryOfIp(r.ip);
        if (country == null) {
            throw new Refusal(StubServer.EXECUTION_ERROR, "No country known for " + r.ip);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ip", r.ip);
        data.addProperty("country_code", country.get("country_code").getAsString());
        data.addProperty("continent_code", country.get("continent_code").getAsString());
        data.addProperty("country_name", country.get("name").getAsString());
        data.addProperty("dial_code", country.get("dial_code").getAsString());
        return reply("Country found", data);
    }

    private static JsonObject skipCardInRegion(Req r) {
        r.account();
        JsonObject data = new JsonObject();
        data.addProperty("is_skip_card", r.store.cardPolicy(ipconfig(r).get("country_code").getAsString()) == 1);
        return reply("Region checked", data);
    }

    private static JsonObject forgotPassword(Req r) {
        String email = r.need("email");
        if (r.store.account(email) == null) {
            throw new Refusal(SHOW_ERROR, "No account is registered with " + email);
        }
        // No reset link is created or sent, and the password stays as it is; the stub only checks
        // that the email belongs to an account and replies.
        return reply("A link to reset your password has been sent to " + email, null);
    }

    private static JsonObject logout(Req r) {
        r.account().addProperty("device_token", "");
        r.store.dropToken(r.token());
        return reply("Logged out", null);
    }

    private static JsonObject consent(Req r) {
        JsonObject account = r.account();
        account.addProperty("terms_and_conditions", r.num("terms_and_conditions", 0));
        account.addProperty("cookies", r.num("cookies", 0));
        return reply("Consent updated", null);
    }

    /** The billing service declines every card; only a test's markPaid makes an account paid. */
    private static JsonObject addCard(Req r) {
        r.account();
        throw new Refusal(SHOW_ERROR, "Your card was declined");
    }

    /** The sample agent a new account starts with; its login goes back in the account's fleet list. */
    private static JsonArray sampleAgent(Req r, JsonObject account) {
        int id = r.store.newId();
        JsonObject a = new JsonObject();
        a.addProperty("fleet_id", id);
        a.addProperty("user_id", account.get("user_id").getAsInt());
        a.addProperty("team_id", 0);
        a.addProperty("username", "agent" + id);
        a.addProperty("first_name", "Sample");
        a.addProperty("last_name", "Agent");
        a.addProperty("fleet_name", "Sample Agent");
        a.addProperty("email", "agent" + id + "@example.com");
        a.addProperty("phone", account.get("phone").getAsString());
        a.addProperty("is_available", 0);
        a.addProperty("is_blocked", 0);
        a.addProperty("device_type", -1);
        a.addProperty("last_updated_location_time", "");
        a.addProperty("fleet_thumb_image", "");
        a.addProperty("tags", "");
        r.store.agents.add(a);
        JsonObject login = new JsonObject();
        login.addProperty("fleet_id", String.valueOf(id));
        login.addProperty("email", a.get("email").getAsString());
        login.addProperty("password", "Agent@" + id);
        JsonArray fleet = new JsonArray();
        fleet.add(login);
        return fleet;
    }

    private static void noteDevice(Req r, JsonObject account) {
        account.addProperty("device_token", r.opt("device_token"));
        account.addProperty("device_type", r.num("device_type", 0));
    }

    /** The ipconfig field: JSON text with country_code and continent_code. */
    private static JsonObject ipconfig(Req r) {
        JsonObject o = JsonParser.parseString(r.need("ipconfig")).getAsJsonObject();
        if (!o.has("country_code")) {
            throw new Refusal(StubServer.PARAMETER_MISSING, "ipconfig.country_code is missing");
        }
        return o;
    }

    /**
     * The account as the app's login reads it: its stored fields (not the password), the token, its teams
     * after the all-teams entry, the billing flags from plan, trial and country, and the update popup when
     * the app_version sent is below the released one.
     */
    static JsonObject userData(Req r, JsonObject account, String token) {
        JsonObject d = account.deepCopy();
        d.remove("password");
        d.remove("paid");
        d.addProperty("access_token", token);
        d.addProperty("app_access_token", token);

        JsonArray teams = new JsonArray();
        teams.add(team(0, r.store.seed.get("all_teams").getAsString()));
        for (JsonObject t : Store.where(r.store.teams, "user_id", account.get("user_id").getAsInt())) {
            teams.add(team(t.get("team_id").getAsInt(), t.get("team_name").getAsString()));
        }
        d.add("teams", teams);

        boolean paid = account.get("paid").getAsBoolean();
        int policy = paid ? -1 : r.store.cardPolicy(account.get("country_code").getAsString());
        JsonObject billing = new JsonObject();
        billing.addProperty("show_card_popup", policy != -1);
        billing.addProperty("show_billing_popup",
                !paid && LocalDate.now().isAfter(LocalDate.parse(account.get("trial_ends").getAsString())));
        d.add("billing_popup", billing);
        d.addProperty("skip_add_card", policy != -1);
        d.addProperty("is_skip_card", policy);

        JsonObject release = r.store.seed.getAsJsonObject("app_release");
        JsonObject update = new JsonObject();
        if (release.get("current_version").getAsInt() > r.num("app_version", Integer.MAX_VALUE)) {
            update.add("update_popup", release);
        }
        d.add("update_app_pop_up", update);
        return d;
    }

    private static JsonElement team(int id, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("team_id", id);
        t.addProperty("team_name", name);
        return t;
    }
}
