// The back end's small working replacement, for tests and the start command: the manager's profile, password and account settings.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

final class Profile {

    /** The other fields edit_profile may send, each with the account field it sets. */
    private static final String[][] FIELDS = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"phone", "phone"}, {"org_name", "company_name"},
            {"org_address", "company_address"}, {"latitude", "company_latitude"}, {"longitude", "company_longitude"},
            {"country", "country"}, {"country_phone_code", "country_phone_code"}};

    private Profile() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/edit_profile", Profile::editProfile);
        routes.put("/change_password", Profile::changePassword);
        routes.put("/edit_settings", Profile::editSettings);
    }

    /** Name, phone, email, company and country; the account as login returns it. */
    private static JsonObject editProfile(Req r) {
        JsonObject account = r.account();
        String email = r.need("email");
        JsonObject owner = r.store.account(email);
        if (owner != null && owner != account) {
            throw new Refusal(SHOW_ERROR, "This email is already registered");
        }
        account.addProperty("name", r.need("name"));
        account.addProperty("email", email);
        for (String[] f : FIELDS) {
            if (r.p.containsKey(f[0])) {
                account.addProperty(f[1], r.opt(f[0]));
            }
        }
        return reply("Profile updated", Auth.userData(r, account, r.token()));
    }

    /** A wrong current password is refused; the caller's token is replaced by a new one. */
    private static JsonObject changePassword(Req r) {
        JsonObject account = r.account();
        if (!account.get("password").getAsString().equals(r.need("old_password"))) {
            throw new Refusal(SHOW_ERROR, "The current password is not correct");
        }
        account.addProperty("password", r.need("new_password"));
        r.store.dropToken(r.token());
        JsonObject data = new JsonObject();
        data.addProperty("app_access_token", r.store.newToken(account));
        return reply("Password changed", data);
    }

    /** Agent label, language, distance unit, which image is shown and the company logo (multipart). */
    private static JsonObject editSettings(Req r) {
        JsonObject account = r.account();
        if (!r.files.containsKey("company_image") && r.num("is_image", 0) == 1 && account.get("company_image").getAsString().isEmpty()) {
            throw new Refusal(SHOW_ERROR, "Please select a company logo");
        }
        account.addProperty("call_fleet_as", r.need("call_fleet_as"));
        account.addProperty("language", r.need("language"));
        account.addProperty("distance_in", r.need("distance_unit"));
        account.addProperty("is_company_image_view", r.num("is_company_image_view", 0));
        account.addProperty("is_driver_image_view", r.num("is_driver_image_view", 0));
        if (r.files.containsKey("company_image")) {
            account.addProperty("company_image", r.base + r.store.upload(r.opt("company_image"), r.files.get("company_image")));
        }
        return reply("Settings updated", Auth.userData(r, account, r.token()));
    }
}
