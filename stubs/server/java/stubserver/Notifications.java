// The back end's small working replacement, for tests and the start command: the manager's updates, read from the state of the account's tasks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Route;

import static stubserver.StubServer.reply;

final class Notifications {

    private Notifications() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/get_all_notifications", Notifications::list);
    }

    /**
     * The account's task updates, newest first: each entry of a task's history, or for a task without
     * history one per job with its status ("Task #id: ...").
     */
    private static JsonObject list(Req r) {
        int userId = r.account().get("user_id").getAsInt();
        List<JsonObject> updates = new ArrayList<>();
        for (JsonObject t : Store.where(r.store.tasks, "user_id", userId)) {
            String task = "Task #" + t.get("task_id").getAsString() + ": ";
            JsonElement firstJob = t.getAsJsonArray("jobs").get(0).getAsJsonObject().get("job_id");
            if (t.has("history")) {
                for (JsonElement e : t.getAsJsonArray("history")) {
                    JsonObject h = e.getAsJsonObject();
                    updates.add(update(task + Store.text(h, "description"), Store.text(h, "creation_datetime"), firstJob));
                }
                continue;
            }
            for (JsonElement e : t.getAsJsonArray("jobs")) {
                JsonObject job = e.getAsJsonObject();
                updates.add(update(task + Dashboard.label(r.store, job.get("job_status").getAsInt()) + " - "
                        + Store.text(job, "job_description"), Dashboard.time(job), job.get("job_id")));
            }
        }
        updates.sort(Comparator.comparing((JsonObject n) -> n.get("creation_datetime").getAsString()).reversed());
        JsonArray data = new JsonArray();
        updates.forEach(data::add);
        return reply("Notifications fetched", data);
    }

    private static JsonObject update(String text, String time, JsonElement jobId) {
        JsonObject n = new JsonObject();
        n.addProperty("notification_text", text);
        n.addProperty("creation_datetime", time);
        n.add("job_id", jobId);
        return n;
    }
}
