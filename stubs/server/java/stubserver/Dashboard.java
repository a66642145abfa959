// The back end's small working replacement, for tests and the start command: the Home dashboard read (tasks and agents of a date).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.reply;

final class Dashboard {

    /** Task statuses that end a task: successful, failed, cancelled and their variants, unfulfilled, start-end. */
    static final Set<Integer> DONE = Set.of(2, 3, 9, 13, 14, 15, 19, 20);
    /** Statuses of a task under way: started, arrived. */
    static final Set<Integer> UNDER_WAY = Set.of(1, 4);

    private Dashboard() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/get_task_view_and_fleet_details_manager", Dashboard::taskView);
    }

    /**
     * The account's tasks of the date (yyyy-MM-dd... of the date field), narrowed by team_id (0 = all),
     * merchant_id, fleet_id, customer_id and get_completed_tasks, with its agents and their state on that date.
     */
    private static JsonObject taskView(Req r) {
        Store s = r.store;
        JsonObject account = r.account();
        int userId = account.get("user_id").getAsInt();
        String customerId = r.opt("customer_id");
        // A customer's tasks (customer_id) may be asked for without a date: those of all dates.
        String date = customerId.isEmpty() || !r.opt("date").isEmpty() ? r.need("date").substring(0, 10) : "";
        int teamId = r.num("team_id", 0);
        String merchantId = r.opt("merchant_id");
        String fleetId = r.opt("fleet_id");
        List<JsonObject> only = Consignments.tasksOf(r);
        // A merchant's agents are those that hold its tasks.
        JsonObject merchant = merchantId.isEmpty() ? null : Store.first(s.merchants, "merchant_id", merchantId);
        boolean completed = r.num("get_completed_tasks", 1) == 1;

        JsonArray tasks = new JsonArray();
        for (JsonObject t : Store.where(s.tasks, "user_id", userId)) {
            int status = t.get("task_status").getAsInt();
            if ((!date.isEmpty() && !date.equals(date(t)))
                    || (!customerId.isEmpty() && !t.get("customer_id").getAsString().equals(customerId))
                    || (teamId != 0 && t.get("team_id").getAsInt() != teamId)
                    || (!merchantId.isEmpty() && !t.get("merchant_id").getAsString().equals(merchantId))
                    || (!fleetId.isEmpty() && !t.get("fleet_id").getAsString().equals(fleetId))
                    || (!completed && DONE.contains(status)) || (only != null && !only.contains(t))) {
                continue;
            }
            tasks.add(taskItem(s, t));
        }

        JsonArray fleet = new JsonArray();
        if (r.num("ignore_fleets", 0) != 1) {
            for (JsonObject a : Store.where(s.agents, "user_id", userId)) {
                if ((teamId == 0 || a.get("team_id").getAsInt() == teamId)
                        && (merchant == null || Merchants.agentIds(s, merchant).contains(a.get("fleet_id").getAsInt()))) {
                    fleet.add(agent(s, a, date));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("tasks", tasks);
        data.add("fleet", fleet);
        return reply("Dashboard fetched", data);
    }

    /** The task's date: that of its first job's time. */
    static String date(JsonObject task) {
        return time(task.getAsJsonArray("jobs").get(0).getAsJsonObject()).substring(0, 10);
    }

    /** A job's time: pickup time for a pickup (type 0), otherwise delivery time. */
    static String time(JsonObject job) {
        String key = job.get("job_type").getAsInt() == 0 ? "job_pickup_datetime" : "job_delivery_datetime";
        return job.has(key) ? job.get(key).getAsString() : "0000-00-00 00:00:00";
    }

    static String label(Store s, int status) {
        JsonElement l = s.seed.getAsJsonObject("status_labels").get(String.valueOf(status));
        return l == null ? "" : l.getAsString();
    }

    /** One task as the dashboard lists it: its jobs joined with agent and customer, and its display strings. */
    static JsonObject taskItem(Store s, JsonObject task) {
        JsonObject agent = Store.first(s.agents, "fleet_id", task.get("fleet_id").getAsInt());
        JsonObject customer = Store.first(s.customers, "customer_id", task.get("customer_id").getAsInt());
        int status = task.get("task_status").getAsInt();
        JsonArray jobs = new JsonArray();
        JsonObject view = new JsonObject();
        JsonObject item = new JsonObject();
        int done = 0;
        boolean late = false;
        for (JsonElement e : task.getAsJsonArray("jobs")) {
            JsonObject job = e.getAsJsonObject().deepCopy();
            job.addProperty("task_id", task.get("task_id").getAsInt());
            job.addProperty("team_id", task.get("team_id").getAsInt());
            int merchant = task.get("merchant_id").getAsInt();
            job.addProperty("user_id", merchant != 0 ? merchant : task.get("user_id").getAsInt());
            job.addProperty("is_merchant_job", merchant != 0);
            job.addProperty("pickup_delivery_relationship", task.get("task_id").getAsString());
            job.addProperty("fleet_id", agent == null ? "" : agent.get("fleet_id").getAsString());
            job.addProperty("fleet_name", agent == null ? "" : agent.get("fleet_name").getAsString());
            job.addProperty("fleet_image", agent == null ? "" : agent.get("fleet_thumb_image").getAsString());
            job.addProperty("customer_username", customer == null ? "" : customer.get("name").getAsString());
            job.addProperty("job_pickup_name", job.get("customer_username").getAsString());
            job.addProperty("job_pickup_address", job.get("job_address").getAsString());
            job.addProperty("address", customer == null ? "" : customer.get("address").getAsString());
            int jobStatus = job.get("job_status").getAsInt();
            job.addProperty("is_completed", DONE.contains(jobStatus));
            // Consignment and parcel screens: may go into a consignment, may be assigned, may leave its consignment.
            job.addProperty("show_check_box", !DONE.contains(status) && Consignments.holder(s, task) == null);
            job.addProperty("show_assign_button", agent == null && !DONE.contains(status));
            job.addProperty("is_task_assigned_or_unassigned", status == 0 || status == 6);
            done += DONE.contains(jobStatus) ? 1 : 0;
            late |= !DONE.contains(jobStatus)
                    && LocalDateTime.parse(time(job).replace(' ', 'T')).isBefore(LocalDateTime.now());
            jobs.add(job);
            // Slot 2 is the first delivery, slot 1 the first pickup or job of another type.
            int n = job.get("job_type").getAsInt() == 1 ? 2 : 1;
            if (!view.has("time_" + n)) {
                view.addProperty("time_" + n, time(job).substring(11, 16));
                view.addProperty("address_" + n, job.get("job_address").getAsString());
                view.addProperty("customer_name_" + n, job.get("customer_username").getAsString());
                view.addProperty("status_" + n, label(s, jobStatus));
                item.addProperty("description_" + n, job.get("job_description").getAsString());
            }
        }
        view.addProperty("upper_part_exists", view.has("time_1"));
        view.addProperty("lower_part_exists", view.has("time_2"));

        item.addProperty("task_id", task.get("task_id").getAsInt());
        item.addProperty("task_status", status);
        item.addProperty("is_delayed", late ? 1 : 0);
        item.addProperty("total_job_count", jobs.size());
        item.addProperty("completed_job_count", done);
        item.add("task_view", view);
        item.add("jobs", jobs);
        return item;
    }

    /** An agent as the dashboard lists it: status 2 off duty, 1 with a task under way, else 0; its task count of the date. */
    static JsonObject agent(Store s, JsonObject agent, String date) {
        JsonObject a = agent.deepCopy();
        int count = 0;
        boolean busy = false;
        for (JsonObject t : Store.where(s.tasks, "fleet_id", agent.get("fleet_id").getAsInt())) {
            if (date.equals(date(t))) {
                count++;
                busy |= UNDER_WAY.contains(t.get("task_status").getAsInt());
            }
        }
        JsonObject team = Store.first(s.teams, "team_id", agent.get("team_id").getAsInt());
        a.addProperty("team_name", team == null ? "" : team.get("team_name").getAsString());
        a.addProperty("jobs", String.valueOf(count));
        a.addProperty("status", agent.get("is_available").getAsInt() == 0 ? 2 : busy ? 1 : 0);
        return a;
    }
}
