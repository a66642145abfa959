// The back end's small working replacement, for tests and the start command: the agents (fleet) endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeSet;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

final class Agents {

    /** The add and edit fields kept as sent. */
    private static final String[] FIELDS = {"first_name", "last_name", "email", "username", "login_id", "phone", "tags",
            "transport_type", "transport_desc", "license", "color", "can_view", "can_edit"};

    /** The text fields that an added agent has as "" until they are sent (the app reads each as a string). */
    private static final String[] TEXT = {"last_name", "email", "login_id", "tags", "transport_desc", "license", "color"};

    private Agents() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/get_all_fleet_details_manager", Agents::teamsAndTags);
        routes.put("/add_fleet_manager", Agents::add);
        routes.put("/edit_fleet_manager", Agents::edit);
        routes.put("/get_agent_details", Agents::details);
        routes.put("/change_fleet_availability_via_manager", Agents::availability);
        routes.put("/block_unblock_fleet_account_manager", Agents::block);
        routes.put("/delete_fleet_account_manager", Agents::delete);
        routes.put("/resend_email_sms_manager", Agents::resend);
    }

    static JsonObject agent(Req r, JsonObject account) {
        return Store.owned(r.store.agents, "fleet_id", r.need("fleet_id"), account, "Agent");
    }

    /** The account's teams and the tags its agents carry. */
    private static JsonObject teamsAndTags(Req r) {
        JsonObject account = r.account();
        JsonArray teams = new JsonArray();
        for (JsonObject t : Store.where(r.store.teams, "user_id", account.get("user_id").getAsInt())) {
            teams.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("teams", teams);
        data.add("tags", tags(Store.where(r.store.agents, "user_id", account.get("user_id").getAsInt())));
        return reply("Teams and tags fetched", data);
    }

    /** The comma-separated "tags" of the records, each once, sorted. */
    static JsonArray tags(Iterable<JsonObject> records) {
        TreeSet<String> all = new TreeSet<>();
        for (JsonObject o : records) {
            for (String tag : (o.has("tags") ? o.get("tags").getAsString() : "").split(",")) {
                if (!tag.isBlank()) {
                    all.add(tag.trim());
                }
            }
        }
        JsonArray tags = new JsonArray();
        all.forEach(tags::add);
        return tags;
    }

    private static JsonObject add(Req r) {
        JsonObject account = r.account();
        r.need("first_name");
        r.need("phone");
        String username = r.need("username");
        JsonObject team = Store.owned(r.store.teams, "team_id", r.need("team_ids"), account, "Team");
        if (Store.first(r.store.agents, "username", username) != null) {
            throw new Refusal(SHOW_ERROR, "The username " + username + " is already taken");
        }
        JsonObject a = new JsonObject();
        a.addProperty("fleet_id", r.store.newId());
        a.addProperty("user_id", account.get("user_id").getAsInt());
        a.addProperty("is_available", 0);
        a.addProperty("is_blocked", 0);
        a.addProperty("device_type", -1);
        a.addProperty("last_updated_location_time", "");
        a.addProperty("fleet_thumb_image", "");
        for (String field : TEXT) {
            a.addProperty(field, "");
        }
        fill(r, a, team);
        r.store.agents.add(a);
        return reply("Agent " + a.get("fleet_name").getAsString() + " added", null);
    }

    private static JsonObject edit(Req r) {
        JsonObject account = r.account();
        JsonObject a = agent(r, account);
        String username = r.opt("username");
        JsonObject other = Store.first(r.store.agents, "username", username);
        if (other != null && other != a) {
            throw new Refusal(SHOW_ERROR, "The username " + username + " is already taken");
        }
        fill(r, a, r.opt("team_ids").isEmpty() ? null : Store.owned(r.store.teams, "team_id", r.opt("team_ids"), account, "Team"));
        return reply("Agent " + a.get("fleet_name").getAsString() + " updated", null);
    }

    /** The sent fields, the team, the display name and the photo (multipart part fleet_image). */
    private static void fill(Req r, JsonObject a, JsonObject team) {
        r.copy(a, FIELDS);
        if (team != null) {
            a.addProperty("team_id", team.get("team_id").getAsInt());
        }
        a.addProperty("fleet_name", (a.get("first_name").getAsString() + " "
                + (a.has("last_name") ? a.get("last_name").getAsString() : "")).trim());
        if (r.files.containsKey("fleet_image")) {
            a.addProperty("fleet_thumb_image", r.base + r.store.upload(r.opt("fleet_image"), r.files.get("fleet_image")));
        }
    }

    private static JsonObject details(Req r) {
        JsonObject a = agent(r, r.account()).deepCopy();
        JsonObject team = Store.first(r.store.teams, "team_id", a.get("team_id").getAsInt());
        a.addProperty("team_name", team == null ? "" : team.get("team_name").getAsString());
        JsonArray details = new JsonArray();
        details.add(a);
        JsonObject data = new JsonObject();
        data.add("fleet_details", details);
        return reply("Agent details fetched", data);
    }

    private static JsonObject availability(Req r) {
        JsonObject a = agent(r, r.account());
        int available = r.num("is_available", -1);
        if (available != 0 && available != 1) {
            throw new Refusal(StubServer.PARAMETER_MISSING, "is_available is missing");
        }
        if (available == 1 && a.get("is_blocked").getAsInt() == 1) {
            throw new Refusal(SHOW_ERROR, "A blocked agent cannot go on duty");
        }
        a.addProperty("is_available", available);
        return reply(a.get("fleet_name").getAsString() + (available == 1 ? " is on duty" : " is off duty"), null);
    }

    /** is_blocked 1 blocks (and takes the agent off duty), 0 unblocks. */
    private static JsonObject block(Req r) {
        JsonObject a = agent(r, r.account());
        int blocked = r.num("is_blocked", -1);
        if (blocked != 0 && blocked != 1) {
            throw new Refusal(StubServer.PARAMETER_MISSING, "is_blocked is missing");
        }
        a.addProperty("is_blocked", blocked);
        if (blocked == 1) {
            a.addProperty("is_available", 0);
        }
        return reply(a.get("fleet_name").getAsString() + (blocked == 1 ? " is blocked" : " is unblocked"), null);
    }

    /** Removes the agent; its tasks not yet done go back to unassigned. */
    private static JsonObject delete(Req r) {
        JsonObject a = agent(r, r.account());
        for (JsonObject t : Store.where(r.store.tasks, "fleet_id", a.get("fleet_id").getAsInt())) {
            if (!Dashboard.DONE.contains(t.get("task_status").getAsInt())) {
                Tasks.assign(r.store, t, null);
            }
        }
        r.store.agents.remove(a);
        return reply("Agent " + a.get("fleet_name").getAsString() + " deleted", null);
    }

    private static JsonObject resend(Req r) {
        JsonObject a = agent(r, r.account());
        String to = a.has("email") && !a.get("email").getAsString().isEmpty()
                ? a.get("email").getAsString() + " and " + a.get("phone").getAsString() : a.get("phone").getAsString();
        // Nothing is sent here, despite the wording of the reply: the stub only names the email
        // (when one is stored) and the phone it holds for the agent.
        return reply("Credentials sent to " + to, null);
    }
}
