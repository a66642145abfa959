// The back end's small working replacement, for tests and the start command: consignments (tasks grouped for a run) and parcels.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

final class Consignments {

    private Consignments() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/consignment/get_all_consignment", Consignments::list);
        routes.put("/consignment/add_consignment", Consignments::add);
        routes.put("/consignment/add_consignment_tasks", Consignments::addTasks);
        routes.put("/consignment/remove_consignment_tasks", Consignments::removeTasks);
        routes.put("/consignment/edit_consignment", Consignments::edit);
        routes.put("/parcel/scanParcel", Consignments::scanParcel);
        routes.put("/parcel/get_parcel_list", Consignments::parcels);
    }

    /** The account's consignments of the date: those with a task on it, or without tasks and created on it. */
    private static JsonObject list(Req r) {
        int userId = r.account().get("user_id").getAsInt();
        String date = r.need("date").substring(0, 10);
        JsonArray data = new JsonArray();
        for (JsonObject c : Store.where(r.store.consignments, "user_id", userId)) {
            List<JsonObject> tasks = tasks(r.store, c);
            if (tasks.isEmpty() ? date.equals(c.get("date").getAsString())
                    : tasks.stream().anyMatch(t -> date.equals(Dashboard.date(t)))) {
                data.add(item(r.store, c, tasks));
            }
        }
        return reply("Consignments fetched", data);
    }

    /** A consignment as the list reads it, summed up from its tasks. */
    private static JsonObject item(Store s, JsonObject c, List<JsonObject> tasks) {
        JsonObject i = new JsonObject();
        i.addProperty("consignment_id", c.get("consignment_id").getAsInt());
        i.addProperty("is_created_by_manager", c.get("created_by_manager").getAsBoolean());
        // No relationship: the assign screen then sends the consignment as job_id with logistics_type 2.
        i.addProperty("pickup_delivery_relationship", "");
        int total = 0, done = 0;
        JsonObject agent = null, pickup = null, delivery = null, first = null;
        boolean allDone = true, underWay = false;
        for (JsonObject t : tasks) {
            int status = t.get("task_status").getAsInt();
            allDone &= Dashboard.DONE.contains(status);
            underWay |= Dashboard.UNDER_WAY.contains(status);
            if (agent == null && t.get("fleet_id").getAsInt() != 0) {
                agent = Store.first(s.agents, "fleet_id", t.get("fleet_id").getAsInt());
            }
            for (JsonElement e : t.getAsJsonArray("jobs")) {
                JsonObject job = e.getAsJsonObject();
                total++;
                done += Dashboard.DONE.contains(job.get("job_status").getAsInt()) ? 1 : 0;
                first = first == null ? job : first;
                // The earliest pickup and the latest delivery.
                if (job.get("job_type").getAsInt() == 0) {
                    pickup = pickup == null || Dashboard.time(job).compareTo(Dashboard.time(pickup)) < 0 ? job : pickup;
                } else {
                    delivery = delivery == null || Dashboard.time(job).compareTo(Dashboard.time(delivery)) > 0 ? job : delivery;
                }
            }
        }
        int status = tasks.isEmpty() ? 6 : allDone ? 2 : agent == null ? 6 : underWay ? 1 : 0;
        JsonObject task = tasks.isEmpty() ? null : tasks.get(0);
        i.addProperty("job_status", status);
        i.addProperty("job_type", first == null ? 1 : first.get("job_type").getAsInt());
        i.addProperty("show_assign_button", !allDone && c.get("created_by_manager").getAsBoolean());
        i.addProperty("is_merchant_job", task != null && task.get("merchant_id").getAsInt() != 0);
        i.addProperty("job_user_id", task == null ? c.get("user_id").getAsString()
                : task.get(task.get("merchant_id").getAsInt() != 0 ? "merchant_id" : "user_id").getAsString());
        i.addProperty("team_id", task == null ? "0" : task.get("team_id").getAsString());
        i.addProperty("fleet_id", agent == null ? "" : agent.get("fleet_id").getAsString());
        i.addProperty("fleet_name", agent == null ? "" : agent.get("fleet_name").getAsString());
        i.addProperty("fleet_thumb_image", agent == null ? "" : agent.get("fleet_thumb_image").getAsString());
        i.addProperty("job_pickup_datetime", pickup == null ? "" : iso(Dashboard.time(pickup)));
        i.addProperty("job_delivery_datetime", delivery == null ? "" : iso(Dashboard.time(delivery)));
        i.addProperty("job_pickup_address", pickup == null ? "" : Store.text(pickup, "job_address"));
        i.addProperty("job_delivery_address", delivery == null ? "" : Store.text(delivery, "job_address"));
        i.addProperty("job_latitude", first == null ? "" : Store.text(first, "latitude"));
        i.addProperty("job_longitude", first == null ? "" : Store.text(first, "longitude"));
        i.addProperty("total_job_count", total);
        i.addProperty("completed_job_count", done);
        return i;
    }

    /** "2024-05-02 09:00:00" -> "2024-05-02T09:00:00.000Z", the form the consignment list reads. */
    private static String iso(String time) {
        return time.replace(' ', 'T') + ".000Z";
    }

    /** A new consignment of the tasks that the create screen's points make (the keys of create_multiple_tasks_manager). */
    private static JsonObject add(Req r) {
        JsonObject account = r.account();
        List<JsonObject> made = Tasks.build(r, account, 0);
        JsonObject c = new JsonObject();
        c.addProperty("consignment_id", r.store.newId());
        c.addProperty("user_id", account.get("user_id").getAsInt());
        c.addProperty("created_by_manager", true);
        c.addProperty("date", Dashboard.date(made.get(0)));
        JsonArray taskIds = new JsonArray();
        made.forEach(t -> taskIds.add(t.get("task_id").getAsInt()));
        c.add("task_ids", taskIds);
        r.store.consignments.add(c);
        JsonObject data = new JsonObject();
        data.addProperty("consignment_id", c.get("consignment_id").getAsInt());
        return reply("Consignment created", data);
    }

    /**
     * For assign_fleet_to_task_manager with logistics_type 2: the tasks not yet done of the account's consignment in
     * job_id, or null when job_id names no consignment (a parcel's task sends its job with the same type).
     */
    static List<JsonObject> openTasks(Req r) {
        JsonObject c = Store.first(r.store.consignments, "consignment_id", r.need("job_id"));
        if (c == null || !c.get("user_id").equals(r.account().get("user_id"))) {
            return null;
        }
        List<JsonObject> open = tasks(r.store, c);
        open.removeIf(t -> Dashboard.DONE.contains(t.get("task_status").getAsInt()));
        return open;
    }

    private static JsonObject addTasks(Req r) {
        JsonObject c = consignment(r);
        return reply("Tasks added to the consignment", put(r, c, ids(r.need("task_ids"))));
    }

    /** The parcel of the barcode goes into the consignment with all its tasks. */
    private static JsonObject scanParcel(Req r) {
        JsonObject c = consignment(r);
        int userId = r.account().get("user_id").getAsInt();
        JsonObject parcel = null;
        for (JsonObject p : Store.where(r.store.parcels, "barcode", r.need("barcode"))) {
            parcel = p.get("user_id").getAsInt() == userId ? p : parcel;
        }
        if (parcel == null) {
            throw new Refusal(SHOW_ERROR, "No parcel has the barcode " + r.need("barcode"));
        }
        List<String> ids = new ArrayList<>();
        parcel.getAsJsonArray("task_ids").forEach(id -> ids.add(id.getAsString()));
        return reply("Parcel added to the consignment", put(r, c, ids));
    }

    /**
     * Puts the tasks into the consignment; refused (listed in invalid_tasks) are tasks that are not
     * the account's, that are finished, or that are in another consignment.
     */
    private static JsonObject put(Req r, JsonObject c, List<String> ids) {
        int userId = r.account().get("user_id").getAsInt();
        JsonArray invalid = new JsonArray();
        for (String taskId : ids) {
            JsonObject t = Store.first(r.store.tasks, "task_id", taskId);
            JsonObject holder = t == null ? null : holder(r.store, t);
            if (t == null || t.get("user_id").getAsInt() != userId || Dashboard.DONE.contains(t.get("task_status").getAsInt())
                    || (holder != null && holder != c)) {
                invalid.add(taskId.matches("\\d+") ? Integer.parseInt(taskId) : 0);
            } else if (holder == null) {
                c.getAsJsonArray("task_ids").add(t.get("task_id").getAsInt());
            }
        }
        JsonObject data = new JsonObject();
        data.add("invalid_tasks", invalid);
        return data;
    }

    private static JsonObject removeTasks(Req r) {
        JsonObject c = consignment(r);
        for (String taskId : ids(r.need("task_ids"))) {
            c.getAsJsonArray("task_ids").remove(new JsonPrimitive(taskId.matches("\\d+") ? Integer.parseInt(taskId) : 0));
        }
        return reply("Tasks removed from the consignment", null);
    }

    /** is_deleted=1 deletes the consignment; its tasks stay, outside any consignment. */
    private static JsonObject edit(Req r) {
        JsonObject c = consignment(r);
        if (r.num("is_deleted", 0) == 1) {
            r.store.consignments.remove(c);
            return reply("Consignment deleted", null);
        }
        return reply("Consignment updated", null);
    }

    /** The account's parcels with a task on the date, with the pickup and delivery address of their tasks. */
    private static JsonObject parcels(Req r) {
        int userId = r.account().get("user_id").getAsInt();
        String date = r.need("date").substring(0, 10);
        JsonArray data = new JsonArray();
        for (JsonObject p : Store.where(r.store.parcels, "user_id", userId)) {
            String pickup = "", delivery = "";
            boolean onDate = false;
            for (JsonObject t : tasks(r.store, p)) {
                onDate |= date.equals(Dashboard.date(t));
                for (JsonElement e : t.getAsJsonArray("jobs")) {
                    JsonObject job = e.getAsJsonObject();
                    if (job.get("job_type").getAsInt() == 0 && pickup.isEmpty()) {
                        pickup = Store.text(job, "job_address");
                    } else if (job.get("job_type").getAsInt() != 0) {
                        delivery = Store.text(job, "job_address");
                    }
                }
            }
            if (onDate) {
                JsonObject item = new JsonObject();
                item.addProperty("parcel_id", p.get("parcel_id").getAsInt());
                item.addProperty("barcode", p.get("barcode").getAsString());
                item.addProperty("job_pickup_address", pickup);
                item.addProperty("job_delivery_address", delivery);
                data.add(item);
            }
        }
        return reply("Parcels fetched", data);
    }

    /** The tasks of a consignment or parcel (its task_ids), leaving out deleted ones. */
    static List<JsonObject> tasks(Store s, JsonObject holder) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonElement id : holder.getAsJsonArray("task_ids")) {
            JsonObject t = Store.first(s.tasks, "task_id", id.getAsInt());
            if (t != null) {
                tasks.add(t);
            }
        }
        return tasks;
    }

    /** For the dashboard read: the tasks of its consignment_id or parcel_id (none if not the account's), null when neither is sent. */
    static List<JsonObject> tasksOf(Req r) {
        String field = !r.opt("consignment_id").isEmpty() ? "consignment_id" : !r.opt("parcel_id").isEmpty() ? "parcel_id" : null;
        if (field == null) {
            return null;
        }
        JsonObject holder = Store.first(field.equals("parcel_id") ? r.store.parcels : r.store.consignments, field, r.opt(field));
        return holder == null || !holder.get("user_id").equals(r.account().get("user_id")) ? new ArrayList<>() : tasks(r.store, holder);
    }

    /** The consignment that holds the task, or null. */
    static JsonObject holder(Store s, JsonObject task) {
        for (JsonElement c : s.consignments) {
            if (c.getAsJsonObject().getAsJsonArray("task_ids").contains(task.get("task_id"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account's consignment of consignment_id (a leading "#" of the shown id is allowed). */
    private static JsonObject consignment(Req r) {
        return Store.owned(r.store.consignments, "consignment_id", r.need("consignment_id").replaceFirst("^#", ""), r.account(), "Consignment");
    }

    /** "[101, 102]" (Arrays.toString of the ids) -> 101, 102. */
    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }
}
