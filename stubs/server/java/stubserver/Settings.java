// The back end's small working replacement, for tests and the start command: preferences and agent-app settings, kept on the account.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.PARAMETER_MISSING;
import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

final class Settings {

    /** The account fields that update_action may set. */
    private static final Set<String> ACTIONS = Set.of("time_format", "date_format", "distance_in", "setup_wizard_step",
            "map_theme", "is_clustering_enabled", "has_completed_tasks");
    /** changeUserAddon's add-on ids and the account field each one sets. */
    private static final Map<Integer, String> ADDONS = Map.of(277, "driver_to_customer_chat", 185, "task_sorting",
            291, "mark_task_success_reminder");

    private Settings() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/get_user_layout_fields_manager", Settings::layoutFields);
        routes.put("/manager/get_all_layout_template_names", Settings::templates);
        routes.put("/manager/get_user_extras", r -> reply("User extras fetched", r.account().get("user_extras")));
        routes.put("/manager/view_vendor_sign_up_addon", r -> reply("Sign-up add-on fetched", r.account().get("vendor_signup_settings")));
        routes.put("/manager/update_workflow", Settings::updateWorkflow);
        routes.put("/manager/update_action", Settings::updateAction);
        routes.put("/manager/configure_distance_round_off_addon", Settings::distanceRoundOff);
        routes.put("/manager/set_tracking_link", Settings::trackingLink);
        routes.put("/manager/enable_disable_customer_teams", r -> flag(r, "customer_teams_settings"));
        routes.put("/manager/set_driver_app_settings", Settings::driverAppSettings);
        routes.put("/manager/activate_vendor_signup", Settings::vendorSignup);
        routes.put("/fleet/getTaskLimits", Settings::taskLimits);
        routes.put("/fleet/setTaskLimits", Settings::setTaskLimits);
        routes.put("/fleet/setCustomerLimit", Settings::customerLimit);
        routes.put("/fleet/activateOnDemandAddOn", r -> flag(r, "is_on_demand_workflow_enabled"));
        routes.put("/fleet/changeUserAddon", Settings::changeAddon);
        routes.put("/fleet/activateFleetSignup", Settings::fleetSignup);
    }

    /** The workflow of layout_type (the account's own when absent): its optional steps and the limits kept with it. */
    private static JsonObject layoutFields(Req r) {
        JsonObject account = r.account();
        int layoutType = r.num("layout_type", account.get("layout_type").getAsInt());
        JsonArray steps = steps(r.store, account, layoutType);
        JsonObject fields = new JsonObject();
        fields.add("app_optional_fields", steps);
        JsonObject workflow = new JsonObject();
        workflow.addProperty("layout_type", layoutType);
        workflow.add("fields", fields);
        workflow.add("auto_assign", account.get("auto_assign"));
        workflow.add("customer_limit", account.get("customer_limit"));
        workflow.add("custom_field", Tasks.templateFields(r.store, account, layoutType));
        JsonObject rating = Store.first(steps, "label", "disable_rating");
        workflow.addProperty("is_tracking_rating_disabled", rating != null && rating.get("value").getAsInt() == 1);
        JsonArray data = new JsonArray();
        data.add(workflow);
        return reply("Layout fields fetched", data);
    }

    /** The account's optional steps of a layout type, first taken from the seed's defaults. */
    private static JsonArray steps(Store s, JsonObject account, int layoutType) {
        JsonObject all = account.getAsJsonObject("workflow_fields");
        if (!all.has(String.valueOf(layoutType))) {
            all.add(String.valueOf(layoutType), s.seed.getAsJsonArray("app_optional_fields").deepCopy());
        }
        return all.getAsJsonArray(String.valueOf(layoutType));
    }

    private static JsonObject templates(Req r) {
        int userId = r.account().get("user_id").getAsInt();
        int layoutType = r.num("layout_type", -1);
        JsonArray data = new JsonArray();
        for (JsonObject t : Store.where(r.store.templates, "user_id", userId)) {
            if (layoutType == -1 || t.get("layout_type").getAsInt() == layoutType) {
                JsonObject item = new JsonObject();
                item.add("template_name", t.get("template_name"));
                item.add("layout_type", t.get("layout_type"));
                data.add(item);
            }
        }
        return reply("Templates fetched", data);
    }

    /** Sets the account's layout type and the sent optional steps (by label) of that layout. */
    private static JsonObject updateWorkflow(Req r) {
        JsonObject account = r.account();
        if (r.body == null || !r.body.has("layout_type")) {
            throw new Refusal(PARAMETER_MISSING, "layout_type is missing");
        }
        int layoutType = r.body.get("layout_type").getAsInt();
        JsonArray steps = steps(r.store, account, layoutType);
        if (r.body.has("fields") && r.body.get("fields").isJsonArray()) {
            for (JsonElement e : r.body.getAsJsonArray("fields")) {
                JsonObject sent = e.getAsJsonObject();
                JsonObject step = Store.first(steps, "label", Store.text(sent, "label"));
                if (step == null) {
                    steps.add(sent);
                } else {
                    sent.entrySet().forEach(f -> step.add(f.getKey(), f.getValue()));
                }
            }
        }
        account.addProperty("layout_type", layoutType);
        return reply("Workflow updated", null);
    }

    private static JsonObject updateAction(Req r) {
        JsonObject account = r.account();
        String action = r.need("action_type");
        String value = r.need("value");
        if (!ACTIONS.contains(action)) {
            throw new Refusal(SHOW_ERROR, "Unknown action_type " + action);
        }
        if (account.get(action).getAsJsonPrimitive().isNumber()) {
            account.addProperty(action, r.num("value", 0));
        } else {
            account.addProperty(action, value);
        }
        return reply("Updated", null);
    }

    private static JsonObject distanceRoundOff(Req r) {
        JsonObject account = r.account();
        int config = r.num("distance_roundoff_config", -1);
        if (config < 0 || config > 3) {
            throw new Refusal(SHOW_ERROR, "distance_roundoff_config must be 0 to 3");
        }
        account.getAsJsonObject("user_extras").addProperty("distance_round_off_config", config);
        return reply("Round-off updated", null);
    }

    /** The sent tracking_link fields replace the stored ones. */
    private static JsonObject trackingLink(Req r) {
        JsonObject account = r.account();
        if (r.body == null || !r.body.has("tracking_link") || !r.body.get("tracking_link").isJsonObject()) {
            throw new Refusal(PARAMETER_MISSING, "tracking_link is missing");
        }
        JsonObject link = account.getAsJsonObject("user_extras").getAsJsonObject("tracking_link");
        r.body.getAsJsonObject("tracking_link").entrySet().forEach(e -> link.add(e.getKey(), e.getValue()));
        return reply("Tracking link updated", null);
    }

    /** Sets an account flag from activate_tag (0 or 1). */
    private static JsonObject flag(Req r, String field) {
        JsonObject account = r.account();
        account.addProperty(field, tag(r));
        return reply("Updated", null);
    }

    private static int tag(Req r) {
        int tag = r.num("activate_tag", -1);
        if (tag != 0 && tag != 1) {
            throw new Refusal(PARAMETER_MISSING, "activate_tag is missing");
        }
        return tag;
    }

    /**
     * The settings (key, value) go into the user_extras object named by settings_type, or into the
     * driver-app settings when it is absent.
     */
    private static JsonObject driverAppSettings(Req r) {
        JsonObject account = r.account();
        if (r.body == null || !r.body.has("settings") || !r.body.get("settings").isJsonArray()) {
            throw new Refusal(PARAMETER_MISSING, "settings is missing");
        }
        String type = r.opt("settings_type").isEmpty() ? "driver_app_settngs" : r.opt("settings_type");
        JsonElement target = account.getAsJsonObject("user_extras").get(type);
        if (target == null || !target.isJsonObject()) {
            throw new Refusal(SHOW_ERROR, "Unknown settings_type " + type);
        }
        for (JsonElement e : r.body.getAsJsonArray("settings")) {
            JsonObject setting = e.getAsJsonObject();
            target.getAsJsonObject().add(Store.text(setting, "key"), setting.get("value"));
        }
        return reply("Settings updated", null);
    }

    private static JsonObject vendorSignup(Req r) {
        JsonObject account = r.account();
        if (r.opt("vendor_signup_info").length() > 140) {
            throw new Refusal(SHOW_ERROR, "The awaiting-verification text may hold 140 characters");
        }
        JsonObject settings = account.getAsJsonObject("vendor_signup_settings");
        settings.addProperty("auto_verify_signup", r.num("auto_verify_signup", 0));
        settings.addProperty("is_editable", r.num("is_editable", 0));
        settings.addProperty("signup_template_name", r.opt("signup_template_name"));
        settings.addProperty("signup_template_layout_type", r.num("signup_template_layout_type", 0));
        settings.addProperty("vendor_signup_info", r.opt("vendor_signup_info"));
        return reply("Customer sign-up updated", null);
    }

    /** The failed and cancelled task limits of each of the account's teams (0 = none). */
    private static JsonObject taskLimits(Req r) {
        int userId = r.account().get("user_id").getAsInt();
        JsonArray data = new JsonArray();
        for (JsonObject t : Store.where(r.store.teams, "user_id", userId)) {
            JsonObject limits = new JsonObject();
            limits.add("team_id", t.get("team_id"));
            limits.add("team_name", t.get("team_name"));
            limits.addProperty("cancel_task_limit", t.has("cancel_task_limit") ? t.get("cancel_task_limit").getAsInt() : 0);
            limits.addProperty("fail_task_limit", t.has("fail_task_limit") ? t.get("fail_task_limit").getAsInt() : 0);
            data.add(limits);
        }
        return reply("Task limits fetched", data);
    }

    /** Each sent entry sets its team's cancel_task_limit or fail_task_limit. */
    private static JsonObject setTaskLimits(Req r) {
        int userId = r.account().get("user_id").getAsInt();
        if (r.body == null || !r.body.has("limits") || !r.body.get("limits").isJsonArray()) {
            throw new Refusal(PARAMETER_MISSING, "limits is missing");
        }
        for (JsonElement e : r.body.getAsJsonArray("limits")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject team = Store.first(r.store.teams, "team_id", Store.text(sent, "team_id"));
            if (team == null || team.get("user_id").getAsInt() != userId) {
                throw new Refusal(SHOW_ERROR, "No team " + Store.text(sent, "team_id"));
            }
            for (String key : new String[]{"cancel_task_limit", "fail_task_limit"}) {
                if (sent.has(key)) {
                    team.addProperty(key, sent.get(key).getAsInt());
                }
            }
        }
        return reply("Task limits updated", null);
    }

    private static JsonObject customerLimit(Req r) {
        JsonObject account = r.account();
        int limit = r.num("customer_limit", -1);
        if (limit < 0) {
            throw new Refusal(PARAMETER_MISSING, "customer_limit is missing");
        }
        account.addProperty("customer_limit", limit);
        return reply("Customer limit updated", null);
    }

    /** Add-on 291 (task delay alert) keeps its token (the alert's text and minutes) with its state. */
    private static JsonObject changeAddon(Req r) {
        JsonObject account = r.account();
        String field = ADDONS.get(r.num("add_on_id", 0));
        if (field == null) {
            throw new Refusal(SHOW_ERROR, "Unknown add-on " + r.opt("add_on_id"));
        }
        int tag = tag(r);
        if (account.get(field).isJsonObject()) {
            JsonObject addon = account.getAsJsonObject(field);
            addon.addProperty("is_enabled", tag);
            if (!r.opt("token").isEmpty()) {
                addon.addProperty("token", r.opt("token"));
            }
        } else {
            account.addProperty(field, tag);
        }
        return reply("Add-on updated", null);
    }

    /** The sent agent sign-up fields go into the driver-app settings, where the screen reads them. */
    private static JsonObject fleetSignup(Req r) {
        JsonObject account = r.account();
        if (r.body == null) {
            throw new Refusal(PARAMETER_MISSING, "The sign-up settings are missing");
        }
        JsonObject settings = account.getAsJsonObject("user_extras").getAsJsonObject("driver_app_settngs");
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            if (!Set.of("access_token", "action", "user_id").contains(e.getKey())) {
                settings.add(e.getKey(), e.getValue());
            }
        }
        return reply("Agent sign-up updated", null);
    }
}
