// The back end's small working replacement, for tests and the start command: the task endpoints (create, read, edit, status, assign, import, export).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.PARAMETER_MISSING;
import static stubserver.StubServer.SHOW_ERROR;
import static stubserver.StubServer.reply;

final class Tasks {

    static final int ASSIGNED = 0, SUCCESSFUL = 2, UNASSIGNED = 6, PICK_UP_INCOMPLETE = 410, CSV_IMPORTED = 205;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The bulk import columns (a point's keys, its job type and team), one task of one job a row; the export adds its own after them. */
    static final String CSV_HEADER = "job_type,name,phone,email,address,latitude,longitude,start_time,end_time,description,order_id,team_id";

    private Tasks() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/create_multiple_tasks_manager", Tasks::create);
        routes.put("/create_recurring_tasks_manager", Tasks::createRecurring);
        routes.put("/view_task_profile_manager", Tasks::profile);
        routes.put("/manager/get_job_information_via_barcode", Tasks::byBarcode);
        routes.put("/get_task_details", Tasks::profile);
        routes.put("/edit_job_via_manager", Tasks::edit);
        routes.put("/update_job_via_manager", Tasks::status);
        routes.put("/delete_job_manager", Tasks::delete);
        routes.put("/get_available_fleets_manager", Tasks::availableAgents);
        routes.put("/assign_fleet_to_task_manager", Tasks::assignJob);
        routes.put("/assign_fleet_to_related_task_manager", Tasks::assignTask);
        routes.put("/manager/merchant/assign_merchant_to_task", Tasks::assignMerchant);
        routes.put("/download_bulk_import_sample_manager", Tasks::sample);
        routes.put("/import_task_csv_manager", Tasks::importCsv);
        routes.put("/export_task_manager", Tasks::exportCsv);
        routes.put("/upload_reference_images_manager", Tasks::uploadImages);
        routes.put("/hubs/get_all_hubs", Tasks::hubs);
    }

    // ---- Finding tasks and jobs ----

    /** The task (of the signed-in account) holding the job. */
    private static JsonObject taskOfJob(Req r, JsonObject account, String jobId) {
        for (JsonObject t : Store.where(r.store.tasks, "user_id", account.get("user_id").getAsInt())) {
            if (job(t, jobId) != null) {
                return t;
            }
        }
        throw new Refusal(SHOW_ERROR, "Task " + jobId + " not found");
    }

    private static JsonObject job(JsonObject task, String jobId) {
        return Store.first(task.getAsJsonArray("jobs"), "job_id", jobId);
    }

    /** The task of pickup_delivery_relationship (the task id), or else the one holding job_id. */
    private static JsonObject task(Req r, JsonObject account) {
        String id = r.opt("pickup_delivery_relationship");
        return id.isEmpty() ? taskOfJob(r, account, r.need("job_id")) : Store.owned(r.store.tasks, "task_id", id, account, "Task");
    }

    private static void history(JsonObject task, String description) {
        if (!task.has("history")) {
            task.add("history", new JsonArray());
        }
        JsonObject h = new JsonObject();
        h.addProperty("type", "state_changed");
        h.addProperty("description", description);
        h.addProperty("text", description);
        h.addProperty("creation_datetime", LocalDateTime.now().format(TIME));
        task.getAsJsonArray("history").add(h);
    }

    /** The task's status follows its jobs: that of the first job not yet done, else that of the last job. */
    private static void settle(JsonObject task) {
        JsonArray jobs = task.getAsJsonArray("jobs");
        int status = jobs.get(jobs.size() - 1).getAsJsonObject().get("job_status").getAsInt();
        for (JsonElement j : jobs) {
            int s = j.getAsJsonObject().get("job_status").getAsInt();
            if (!Dashboard.DONE.contains(s)) {
                status = s;
                break;
            }
        }
        task.addProperty("task_status", status);
    }

    // ---- Creating ----

    /**
     * New tasks from the create screen: "pickups" and "deliveries", JSON arrays of points, with team_id
     * (0: none), hub_id and layout_type. With layout 0 (pickup and delivery) all points are one task of
     * pickup (job type 0) and delivery (1) jobs; with layout 1 (appointment, job type 3) or 2 (field
     * workforce, job type 2) each point is a task of its own.
     */
    private static JsonObject create(Req r) {
        List<JsonObject> made = build(r, r.account(), 0);
        return reply(made.size() == 1 ? "Task created" : made.size() + " tasks created", created(made));
    }

    private static JsonArray points(Req r, String key) {
        try {
            return r.opt(key).isEmpty() ? new JsonArray() : JsonParser.parseString(r.opt(key)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refusal(PARAMETER_MISSING, key + " is no JSON array of points");
        }
    }

    private static JsonObject created(List<JsonObject> made) {
        JsonArray taskIds = new JsonArray();
        JsonArray jobIds = new JsonArray();
        for (JsonObject t : made) {
            taskIds.add(t.get("task_id").getAsInt());
            t.getAsJsonArray("jobs").forEach(j -> jobIds.add(j.getAsJsonObject().get("job_id").getAsInt()));
        }
        JsonObject data = new JsonObject();
        data.add("task_ids", taskIds);
        data.add("job_ids", jobIds);
        return data;
    }

    /** The tasks of the request's points, their times moved by days; stored. */
    static List<JsonObject> build(Req r, JsonObject account, int days) {
        Store s = r.store;
        JsonArray points = points(r, "pickups");
        int pickups = points.size();
        points.addAll(points(r, "deliveries"));
        if (points.size() == 0) {
            throw new Refusal(PARAMETER_MISSING, "pickups and deliveries are empty");
        }
        int layout = r.num("layout_type", account.get("layout_type").getAsInt());
        String teamId = r.opt("team_id");
        int team = teamId.isEmpty() || teamId.equals("0") ? 0 : Store.owned(s.teams, "team_id", teamId, account, "Team").get("team_id").getAsInt();
        String hubId = r.opt("hub_id");
        List<JsonObject> made = new java.util.ArrayList<>();
        JsonObject task = null;
        for (int i = 0; i < points.size(); i++) {
            if (task == null || layout != 0) {
                task = new JsonObject();
                task.addProperty("task_id", s.newId());
                task.addProperty("user_id", account.get("user_id").getAsInt());
                task.addProperty("team_id", team);
                task.addProperty("fleet_id", 0);
                task.addProperty("merchant_id", 0);
                task.addProperty("task_status", UNASSIGNED);
                if (!hubId.isEmpty()) {
                    task.addProperty("hub_id", Store.owned(s.hubs, "hub_id", hubId, account, "Hub").get("hub_id").getAsInt());
                }
                task.add("jobs", new JsonArray());
                made.add(task);
            }
            int type = layout == 0 ? (i < pickups ? 0 : 1) : layout == 1 ? 3 : 2;
            task.getAsJsonArray("jobs").add(job(s, account, points.get(i).getAsJsonObject(), type, days));
        }
        for (JsonObject t : made) {
            settleCustomer(t);
            history(t, "Created by " + account.get("name").getAsString());
            s.tasks.add(t);
        }
        return made;
    }

    private static JsonObject job(Store s, JsonObject account, JsonObject p, int type, int days) {
        JsonObject j = new JsonObject();
        j.addProperty("job_id", s.newId());
        j.addProperty("job_type", type);
        j.addProperty("job_status", UNASSIGNED);
        point(s, account, p, j, days);
        if (j.get("job_address").getAsString().isEmpty()) {
            throw new Refusal(PARAMETER_MISSING, "address is missing");
        }
        if (!j.has("job_pickup_datetime") && !j.has("job_delivery_datetime")) {
            throw new Refusal(PARAMETER_MISSING, "start_time is missing");
        }
        return j;
    }

    /**
     * A point of the app (name, phone, email or customer_id, address, latitude, longitude, start_time and
     * end_time "yyyy-MM-dd HH:mm[:ss]", description, order_id, barcode, ref_images, template_name, meta_data)
     * into the job; on edit only what is sent changes. The point's customer is found by customer_id or phone,
     * or added.
     */
    private static void point(Store s, JsonObject account, JsonObject p, JsonObject j, int days) {
        String[][] keys = {{"address", "job_address"}, {"latitude", "latitude"}, {"longitude", "longitude"},
                {"description", "job_description"}, {"order_id", "order_id"}, {"barcode", "barcode"}, {"template_name", "template_name"}};
        for (String[] k : keys) {
            if (p.has(k[0]) && !p.get(k[0]).isJsonNull()) {
                j.addProperty(k[1], p.get(k[0]).getAsString().trim());
            } else if (!j.has(k[1])) {
                j.addProperty(k[1], "");
            }
        }
        for (String[] k : new String[][]{{"ref_images", "ref_images"}, {"meta_data", "custom_field"}}) {
            if (p.has(k[0]) && !p.get(k[0]).isJsonNull()) {
                JsonElement v = p.get(k[0]);
                j.add(k[1], v.isJsonPrimitive() ? JsonParser.parseString(v.getAsString()) : v);
            }
        }
        int type = j.get("job_type").getAsInt();
        String start = time(p, "start_time", days), end = time(p, "end_time", days);
        if (type != 1 && !start.isEmpty()) {
            j.addProperty("job_pickup_datetime", start);
        }
        if (type != 0 && !(end.isEmpty() ? start : end).isEmpty()) {
            j.addProperty("job_delivery_datetime", end.isEmpty() ? start : end);
        }
        String id = p.has("customer_id") ? p.get("customer_id").getAsString() : "";
        JsonObject c = !id.isEmpty() && !id.equals("0") ? Store.owned(s.customers, "customer_id", id, account, "Customer")
                : Customers.findOrAdd(s, account, text(p, "name"), text(p, "phone"), text(p, "email"), text(p, "address"),
                text(p, "latitude"), text(p, "longitude"));
        if (c != null) {
            j.addProperty("customer_id", c.get("customer_id").getAsInt());
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    /** The task's customer: that of its first delivery, else of its first job naming one. */
    private static void settleCustomer(JsonObject task) {
        int customer = 0;
        for (JsonElement e : task.getAsJsonArray("jobs")) {
            JsonObject j = e.getAsJsonObject();
            if (j.has("customer_id") && (customer == 0 || j.get("job_type").getAsInt() == 1)) {
                customer = j.get("customer_id").getAsInt();
                if (j.get("job_type").getAsInt() == 1) {
                    break;
                }
            }
        }
        task.addProperty("customer_id", customer);
    }

    /** "yyyy-MM-dd HH:mm[:ss]" moved by days, "" when absent. */
    private static String time(JsonObject p, String key, int days) {
        String v = text(p, key);
        if (v.isEmpty()) {
            return "";
        }
        try {
            return LocalDateTime.parse(v.length() == 16 ? v + ":00" : v, TIME).plusDays(days).format(TIME);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Refusal(SHOW_ERROR, key + " must be yyyy-MM-dd HH:mm: " + v);
        }
    }

    /**
     * The tasks again for each repeat from the first point's date: repeat_mode (Daily, Weekly, Monthly,
     * Yearly, Every 2 days, Every 14 days), week_days for Weekly (seven 1/0 from Sunday, a JSON array), and
     * ends_on 1 with ends_on_date (yyyy-MM-dd or d/M/yyyy) or ends_after 1 with occurrences.
     */
    private static JsonObject createRecurring(Req r) {
        JsonObject account = r.account();
        String mode = r.need("repeat_mode");
        String days = r.opt("week_days").replaceAll("[^01]", "");
        if (mode.equals("Weekly") && !days.contains("1")) {
            throw new Refusal(PARAMETER_MISSING, "week_days is missing");
        }
        JsonArray points = points(r, "pickups");
        points.addAll(points(r, "deliveries"));
        if (points.size() == 0) {
            throw new Refusal(PARAMETER_MISSING, "pickups and deliveries are empty");
        }
        JsonObject p = points.get(0).getAsJsonObject();
        LocalDate first = LocalDate.parse((time(p, "start_time", 0).isEmpty() ? time(p, "end_time", 0) : time(p, "start_time", 0)).substring(0, 10));
        LocalDate endsOn = null;
        int times = 0;
        if (r.num("ends_on", 0) == 1) {
            String d = r.need("ends_on_date");
            endsOn = d.contains("/") ? LocalDate.parse(d, DateTimeFormatter.ofPattern("d/M/yyyy")) : LocalDate.parse(d.substring(0, 10));
        } else if (r.num("ends_after", 0) == 1) {
            times = r.num("occurrences", 0);
        }
        if (endsOn == null && times <= 0) {
            throw new Refusal(PARAMETER_MISSING, "ends_on_date or occurrences is missing");
        }
        List<JsonObject> made = new java.util.ArrayList<>();
        int count = 0;
        for (LocalDate d = first; count < 366 && (endsOn == null ? count < times : !d.isAfter(endsOn)); d = d.plusDays(1)) {
            long n = d.toEpochDay() - first.toEpochDay();
            boolean on;
            switch (mode) {
                case "Daily": on = true; break;
                case "Weekly": on = days.length() == 7 && days.charAt(d.getDayOfWeek().getValue() % 7) == '1'; break;
                case "Monthly": on = d.getDayOfMonth() == first.getDayOfMonth(); break;
                case "Yearly": on = d.getDayOfYear() == first.getDayOfYear(); break;
                case "Every 2 days": on = n % 2 == 0; break;
                case "Every 14 days": on = n % 14 == 0; break;
                default: throw new Refusal(SHOW_ERROR, "Unknown repeat_mode " + mode);
            }
            if (on) {
                made.addAll(build(r, account, (int) n));
                count++;
            }
        }
        if (made.isEmpty()) {
            throw new Refusal(SHOW_ERROR, "The repetition gives no date");
        }
        return reply(count + " occurrences created", created(made));
    }

    // ---- Reading ----

    /** The job's profile first, then the task's other jobs, as TaskProfile reads them (also the edit screen's task details). */
    private static JsonObject profile(Req r) {
        JsonObject account = r.account();
        String jobId = r.need("job_id");
        return reply("Task fetched", profiles(r, taskOfJob(r, account, jobId), jobId));
    }

    /** The task of a job's barcode; an unknown barcode gives an empty list (the app shows invalid barcode). */
    private static JsonObject byBarcode(Req r) {
        JsonObject account = r.account();
        String barcode = r.need("barcode");
        for (JsonObject t : Store.where(r.store.tasks, "user_id", account.get("user_id").getAsInt())) {
            JsonObject j = Store.first(t.getAsJsonArray("jobs"), "barcode", barcode);
            if (j != null) {
                return reply("Task fetched", profiles(r, t, j.get("job_id").getAsString()));
            }
        }
        return reply("No task has the barcode " + barcode, new JsonArray());
    }

    private static JsonArray profiles(Req r, JsonObject task, String firstJobId) {
        JsonArray list = new JsonArray();
        list.add(profile(r, task, job(task, firstJobId)));
        for (JsonElement j : task.getAsJsonArray("jobs")) {
            if (!j.getAsJsonObject().get("job_id").getAsString().equals(firstJobId)) {
                list.add(profile(r, task, j.getAsJsonObject()));
            }
        }
        return list;
    }

    private static JsonObject profile(Req r, JsonObject task, JsonObject job) {
        Store s = r.store;
        JsonObject p = job.deepCopy();
        JsonObject customer = Store.first(s.customers, "customer_id", (job.has("customer_id") ? job : task).get("customer_id").getAsInt());
        JsonObject agent = Store.first(s.agents, "fleet_id", task.get("fleet_id").getAsInt());
        boolean pickup = false, delivery = false;
        for (JsonElement j : task.getAsJsonArray("jobs")) {
            pickup |= j.getAsJsonObject().get("job_type").getAsInt() == 0;
            delivery |= j.getAsJsonObject().get("job_type").getAsInt() == 1;
        }
        for (String key : new String[]{"task_id", "team_id", "merchant_id", "task_status"}) {
            p.add(key, task.get(key));
        }
        p.addProperty("pickup_delivery_relationship", task.get("task_id").getAsString());
        p.addProperty("fleet_id", agent == null ? "" : agent.get("fleet_id").getAsString());
        p.addProperty("fleet_name", agent == null ? "" : agent.get("fleet_name").getAsString());
        p.addProperty("job_pickup_address", job.get("job_type").getAsInt() == 0 ? job.get("job_address").getAsString() : "");
        p.addProperty("customer_id", customer == null ? 0 : customer.get("customer_id").getAsInt());
        p.addProperty("customer_username", customer == null ? "" : customer.get("name").getAsString());
        p.addProperty("customer_email", customer == null ? "" : customer.get("email").getAsString());
        p.addProperty("customer_phone", customer == null ? "" : customer.get("phone").getAsString());
        p.addProperty("job_pickup_phone", customer == null ? "" : customer.get("phone").getAsString());
        p.addProperty("has_pickup", pickup ? 1 : 0);
        p.addProperty("has_delivery", delivery ? 1 : 0);
        p.addProperty("tracking_link", r.base + "/tracking/" + job.get("job_id").getAsString());
        p.addProperty("delay_time", "");
        p.addProperty("customer_rating", 0);
        p.addProperty("customer_comment", "");
        p.addProperty("timezone", "0");
        p.add("task_history", task.has("history") ? task.get("history") : new JsonArray());
        JsonObject fields = new JsonObject();
        fields.add("ref_images", job.has("ref_images") ? job.get("ref_images") : new JsonArray());
        fields.add("custom_field", job.has("custom_field") ? job.get("custom_field") : new JsonArray());
        p.add("fields", fields);
        p.remove("ref_images");
        p.remove("custom_field");
        return p;
    }

    // ---- Changing ----

    /** The job's point fields that the request sends (as in a created point); the task's customer follows. */
    private static JsonObject edit(Req r) {
        JsonObject account = r.account();
        JsonObject task = taskOfJob(r, account, r.need("job_id"));
        JsonObject p = new JsonObject();
        r.p.forEach(p::addProperty);
        point(r.store, account, p, job(task, r.opt("job_id")), 0);
        settleCustomer(task);
        history(task, "Edited by " + account.get("name").getAsString());
        return reply("Task updated", null);
    }

    /** job_status of a job; a delivery cannot be completed before its task's pickups are (PICK_UP_INCOMPLETE). */
    private static JsonObject status(Req r) {
        JsonObject account = r.account();
        JsonObject task = taskOfJob(r, account, r.need("job_id"));
        JsonObject j = job(task, r.opt("job_id"));
        int status = r.num("job_status", -1);
        String label = Dashboard.label(r.store, status);
        if (label.isEmpty()) {
            throw new Refusal(SHOW_ERROR, "Unknown job_status " + r.opt("job_status"));
        }
        if (status == SUCCESSFUL && j.get("job_type").getAsInt() == 1) {
            for (JsonElement e : task.getAsJsonArray("jobs")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("job_type").getAsInt() == 0 && o.get("job_status").getAsInt() != SUCCESSFUL) {
                    throw new Refusal(PICK_UP_INCOMPLETE, "Complete the pickup first");
                }
            }
        }
        if (status != UNASSIGNED && status != 9 && task.get("fleet_id").getAsInt() == 0) {
            throw new Refusal(SHOW_ERROR, "Assign an agent first");
        }
        j.addProperty("job_status", status);
        settle(task);
        history(task, "Status changed to " + label + " by " + account.get("name").getAsString());
        return reply("Status changed to " + label, null);
    }

    /** Deletes the job; a task left without jobs is gone. With pickup_delivery_relationship the whole task goes. */
    private static JsonObject delete(Req r) {
        JsonObject account = r.account();
        JsonObject task = task(r, account);
        JsonArray jobs = task.getAsJsonArray("jobs");
        if (r.opt("pickup_delivery_relationship").isEmpty()) {
            jobs.remove(job(task, r.opt("job_id")));
        } else {
            jobs = new JsonArray();
        }
        if (jobs.size() == 0) {
            r.store.tasks.remove(task);
        } else {
            settle(task);
        }
        return reply("Task deleted", null);
    }

    /** Sets the task's agent (null: none) and moves unassigned jobs to assigned, or jobs not done back to unassigned. */
    static void assign(Store s, JsonObject task, JsonObject agent) {
        task.addProperty("fleet_id", agent == null ? 0 : agent.get("fleet_id").getAsInt());
        for (JsonElement e : task.getAsJsonArray("jobs")) {
            JsonObject j = e.getAsJsonObject();
            int st = j.get("job_status").getAsInt();
            if (agent != null && (st == UNASSIGNED || st == 8 || st == 16 || st == 17)) {
                j.addProperty("job_status", ASSIGNED);
            } else if (agent == null && !Dashboard.DONE.contains(st)) {
                j.addProperty("job_status", UNASSIGNED);
            }
        }
        settle(task);
        history(task, agent == null ? "Unassigned" : "Assigned to " + agent.get("fleet_name").getAsString());
    }

    /** With logistics_type 2 job_id may be a consignment (the consignment list): each of its tasks not yet done is assigned. */
    private static JsonObject assignJob(Req r) {
        JsonObject account = r.account();
        List<JsonObject> consignment = r.num("logistics_type", 0) == 2 ? Consignments.openTasks(r) : null;
        if (consignment != null) {
            JsonObject answer = reply("The consignment has no open tasks", null);
            for (JsonObject t : consignment) {
                answer = assignTo(r, account, t);
            }
            return answer;
        }
        return assignTo(r, account, taskOfJob(r, account, r.need("job_id")));
    }

    private static JsonObject assignTask(Req r) {
        JsonObject account = r.account();
        return assignTo(r, account, task(r, account));
    }

    /** fleet_id of an agent, or 0 / empty to unassign. */
    private static JsonObject assignTo(Req r, JsonObject account, JsonObject task) {
        JsonObject agent = r.num("fleet_id", 0) == 0 ? null : Agents.agent(r, account);
        if (agent != null && agent.get("is_blocked").getAsInt() == 1) {
            throw new Refusal(SHOW_ERROR, agent.get("fleet_name").getAsString() + " is blocked");
        }
        assign(r.store, task, agent);
        return reply(agent == null ? "Task unassigned" : "Task assigned to " + agent.get("fleet_name").getAsString(), null);
    }

    /** merchant_id of a merchant, or 0 to make it the manager's own task again. */
    private static JsonObject assignMerchant(Req r) {
        JsonObject account = r.account();
        JsonObject task = task(r, account);
        String id = r.need("merchant_id");
        JsonObject merchant = id.equals("0") ? null : Store.owned(r.store.merchants, "merchant_id", id, account, "Merchant");
        task.addProperty("merchant_id", merchant == null ? 0 : merchant.get("merchant_id").getAsInt());
        history(task, merchant == null ? "Merchant removed" : "Merchant set to " + merchant.get("username").getAsString());
        return reply(merchant == null ? "Merchant removed" : "Task assigned to " + merchant.get("username").getAsString(), null);
    }

    /**
     * The account's agents that may take a task (not blocked), narrowed by team_id, with status as on the
     * dashboard (0 free, 1 busy, 2 off duty) and the distance from latitude and longitude when given.
     */
    private static JsonObject availableAgents(Req r) {
        JsonObject account = r.account();
        int team = r.num("team_id", 0);
        String today = LocalDate.now().toString();
        JsonArray list = new JsonArray();
        for (JsonObject a : Store.where(r.store.agents, "user_id", account.get("user_id").getAsInt())) {
            if (a.get("is_blocked").getAsInt() == 1 || (team != 0 && a.get("team_id").getAsInt() != team)) {
                continue;
            }
            JsonObject f = new JsonObject();
            f.addProperty("fleet_id", a.get("fleet_id").getAsInt());
            f.addProperty("username", a.get("fleet_name").getAsString());
            f.addProperty("fleet_thumb_image", a.get("fleet_thumb_image").getAsString());
            f.addProperty("status", Dashboard.agent(r.store, a, today).get("status").getAsInt());
            f.addProperty("distance_with_units", distance(r, a, account));
            list.add(f);
        }
        return reply(list.size() + " agents", list);
    }

    private static String distance(Req r, JsonObject a, JsonObject account) {
        try {
            double lat1 = Double.parseDouble(r.opt("latitude")), lng1 = Double.parseDouble(r.opt("longitude"));
            double lat2 = a.get("latitude").getAsDouble(), lng2 = a.get("longitude").getAsDouble();
            double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                    * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            double km = 6371 * 2 * Math.asin(Math.sqrt(h));
            boolean miles = !account.get("distance_in").getAsString().equalsIgnoreCase("KM");
            return String.format(java.util.Locale.US, "%.1f %s", miles ? km / 1.609 : km, miles ? "mi" : "km");
        } catch (RuntimeException e) {
            return "";
        }
    }

    // ---- Bulk import and export ----

    private static JsonObject sample(Req r) {
        r.account();
        JsonObject place = r.store.places.get(0).getAsJsonObject();
        return StubServer.raw(CSV_HEADER + "\n1,Jane Doe,+12125550199,jane@example.com,\"" + place.get("address").getAsString() + "\","
                + place.get("latitude").getAsString() + "," + place.get("longitude").getAsString() + ","
                + LocalDate.now().plusDays(1) + " 10:00:00,,Parcel,ORD-1001,0\n");
    }

    /** The CSV file part "file": each row a task of one job; every row is checked before any is stored. */
    private static JsonObject importCsv(Req r) {
        JsonObject account = r.account();
        byte[] file = r.files.get("file");
        if (file == null) {
            throw new Refusal(PARAMETER_MISSING, "file is missing");
        }
        List<String> lines = new String(file, java.nio.charset.StandardCharsets.UTF_8).lines().filter(l -> !l.isBlank())
                .collect(java.util.stream.Collectors.toList());
        if (lines.isEmpty() || !lines.get(0).trim().replace("\uFEFF", "").startsWith(CSV_HEADER)) {
            throw new Refusal(SHOW_ERROR, "The first line must be the sample's header: " + CSV_HEADER);
        }
        List<Req> rows = new java.util.ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            List<String> cells = cells(lines.get(i));
            String[] names = CSV_HEADER.split(",");
            if (cells.size() < names.length) {
                throw new Refusal(SHOW_ERROR, "Row " + (i + 1) + " has " + cells.size() + " columns, " + names.length + " expected");
            }
            JsonObject point = new JsonObject();
            for (int c = 1; c < names.length - 1; c++) {
                point.addProperty(names[c], cells.get(c));
            }
            JsonArray points = new JsonArray();
            points.add(point);
            String jobType = cells.get(0);
            if (!jobType.matches("[0-3]")) {
                throw new Refusal(SHOW_ERROR, "Row " + (i + 1) + ": job_type must be 0 (pickup), 1 (delivery), 2 (field work) or 3 (appointment)");
            }
            Map<String, String> p = new java.util.HashMap<>(r.p);
            p.put("layout_type", jobType.equals("2") ? "2" : jobType.equals("3") ? "1" : "0");
            p.put(jobType.equals("0") ? "pickups" : "deliveries", points.toString());
            p.put("team_id", cells.get(names.length - 1));
            rows.add(new Req(r.store, r.ip, p, null, r.authorization));
        }
        if (rows.isEmpty()) {
            throw new Refusal(SHOW_ERROR, "The file holds no task");
        }
        int tasks = r.store.tasks.size(), customers = r.store.customers.size();
        for (int i = 0; i < rows.size(); i++) {
            try {
                build(rows.get(i), account, 0);
            } catch (Refusal e) {
                while (r.store.tasks.size() > tasks) {
                    r.store.tasks.remove(r.store.tasks.size() - 1);
                }
                while (r.store.customers.size() > customers) {
                    r.store.customers.remove(r.store.customers.size() - 1);
                }
                throw new Refusal(e.code, "Row " + (i + 2) + ": " + e.getMessage() + ". No task was imported.");
            }
        }
        JsonObject o = reply(rows.size() + " tasks imported", null);
        o.addProperty("status", CSV_IMPORTED);
        return o;
    }

    /** The cells of a CSV line; a quoted cell may hold commas and doubled quotes. */
    private static List<String> cells(String line) {
        List<String> cells = new java.util.ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                cell.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                cells.add(cell.toString().trim());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString().trim());
        return cells;
    }

    private static String cell(Object v) {
        String s = String.valueOf(v);
        return s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    /**
     * The account's jobs from start_date to end_date (yyyy-MM-dd) as CSV, the import columns then task_id,
     * job_id, status and agent; merchant_id narrows to a merchant's, no_show_merchant_task alone to the manager's own.
     */
    private static JsonObject exportCsv(Req r) {
        JsonObject account = r.account();
        String from = r.need("start_date").substring(0, 10), to = r.need("end_date").substring(0, 10);
        String merchant = r.opt("merchant_id");
        boolean ownOnly = merchant.isEmpty() && r.num("no_show_merchant_task", 0) == 1;
        StringBuilder csv = new StringBuilder(CSV_HEADER + ",task_id,job_id,status,agent\n");
        for (JsonObject t : Store.where(r.store.tasks, "user_id", account.get("user_id").getAsInt())) {
            String date = Dashboard.date(t);
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0 || (!merchant.isEmpty() && !t.get("merchant_id").getAsString().equals(merchant))
                    || (ownOnly && t.get("merchant_id").getAsInt() != 0)) {
                continue;
            }
            JsonObject a = Store.first(r.store.agents, "fleet_id", t.get("fleet_id").getAsInt());
            for (JsonElement e : t.getAsJsonArray("jobs")) {
                JsonObject j = e.getAsJsonObject();
                JsonObject c = Store.first(r.store.customers, "customer_id", (j.has("customer_id") ? j : t).get("customer_id").getAsInt());
                Object[] row = {j.get("job_type"), c == null ? "" : c.get("name").getAsString(), c == null ? "" : c.get("phone").getAsString(),
                        c == null ? "" : c.get("email").getAsString(), j.get("job_address").getAsString(), j.get("latitude").getAsString(),
                        j.get("longitude").getAsString(), text(j, "job_pickup_datetime").isEmpty() ? text(j, "job_delivery_datetime") : text(j, "job_pickup_datetime"),
                        text(j, "job_pickup_datetime").isEmpty() ? "" : text(j, "job_delivery_datetime"), j.get("job_description").getAsString(), j.get("order_id").getAsString(),
                        t.get("team_id"), t.get("task_id"), j.get("job_id"), Dashboard.label(r.store, j.get("job_status").getAsInt()),
                        a == null ? "" : a.get("fleet_name").getAsString()};
                StringBuilder line = new StringBuilder();
                for (Object v : row) {
                    line.append(line.length() == 0 ? "" : ",").append(cell(v));
                }
                csv.append(line).append('\n');
            }
        }
        return StubServer.raw(csv.toString());
    }

    // ---- Images and hubs ----

    /** Keeps each file part (ref_image); data lists their addresses on this server. */
    private static JsonObject uploadImages(Req r) {
        r.account();
        if (r.files.isEmpty()) {
            throw new Refusal(PARAMETER_MISSING, "ref_image is missing");
        }
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, byte[]> f : new java.util.TreeMap<>(r.files).entrySet()) {
            urls.add(r.base + r.store.upload(r.opt(f.getKey()), f.getValue()));
        }
        return reply("Images uploaded", urls);
    }

    /** The account's task templates of a layout type as the layout fields carry them: {template, items}. */
    static JsonArray templateFields(Store s, JsonObject account, int layoutType) {
        JsonArray list = new JsonArray();
        for (JsonObject t : Store.where(s.templates, "user_id", account.get("user_id").getAsInt())) {
            if (t.get("layout_type").getAsInt() == layoutType) {
                JsonObject o = new JsonObject();
                o.add("template", t.get("template_name"));
                o.add("items", t.get("items"));
                list.add(o);
            }
        }
        return list;
    }

    private static JsonObject hubs(Req r) {
        JsonObject account = r.account();
        JsonArray list = new JsonArray();
        Store.where(r.store.hubs, "user_id", account.get("user_id").getAsInt()).forEach(list::add);
        return reply(list.size() + " hubs", list);
    }
}
