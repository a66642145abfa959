/*
 * Collects a new task's points, team, hub and optional repetition, then posts them in one request.
 * AddTaskPointActivity returns each point as JSON. onActivityResult parses that JSON into an
 * AddTaskPointsModel for the lists and keeps the whole JSON in pointDetails, keyed by that very
 * model object. updateTaskPointViews prunes stale details and hands both adapters their lists
 * together with the matching JSON. createTask builds its request from the same JSON through
 * detailsOf, so what is sent is exactly what the point screen returned. Hubs are requested only
 * for a consignment.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordato.adapters.TaskPointAdapter;
import com.lordato.enums.TeamType;
import com.lordato.helpers.AppUtils;
import com.lordato.helpers.DateUtils;
import com.lordato.helpers.dialogs.ListPickerDialog;
import com.lordato.models.AddTaskPointsModel;
import com.lordato.models.RepeatTaskModel;
import com.lordato.models.hub.HubData;
import com.lordato.models.userdata.Team;
import com.lordato.models.userdata.UserData;
import com.lordato.prefs.AppSettings;
import com.lordato.retrofit2.ApiCallback;
import com.lordato.retrofit2.ApiClient;
import com.lordato.retrofit2.RequestParams;
import com.wewe.manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

/**
 * Creates a task from its pickup and delivery points (or, for appointment and field-workforce
 * layouts, its task points), each filled in AddTaskPointActivity (304), with a team, a hub for
 * consignments and an optional repetition from RepeatTaskActivity (305). With the extra
 * "consignment_task" it creates a consignment instead. Success returns RESULT_OK.
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both codes are matched again in onActivityResult to tell a point result from a repetition
     * result.
     */
    private static final int REQUEST_TASK_POINT = 304;
    private static final int REQUEST_REPEAT_TASK = 305;

    /**
     * These same list objects go to the adapters and to AddTaskPointActivity. Being final, they
     * are changed in place and never replaced.
     */
    private final ArrayList<AddTaskPointsModel> pickupPoints = new ArrayList<>();
    private final ArrayList<AddTaskPointsModel> deliveryPoints = new ArrayList<>();
    /**
     * Each point whole, as AddTaskPointActivity returned it; the model shown in the lists holds
     * only its times and address.
     */
    private final IdentityHashMap<AddTaskPointsModel, JsonObject> pointDetails = new IdentityHashMap<>();
    private TaskPointAdapter pickupAdapter, deliveryAdapter;

    private UserData mUserData;
    private int layoutType;
    private boolean isConsignment;
    private Team selectedTeam;
    /**
     * Empty until loadHubs succeeds, so picking a hub before then shows an empty list.
     */
    private ArrayList<HubData.Hub> hubs = new ArrayList<>();
    private HubData.Hub selectedHub;
    /**
     * Null means no repetition, and createTask then sends a single or consignment request.
     */
    private RepeatTaskModel repeatTask;

    private EditText etTeam, etHub;
    private TextView tvRepeat, tvNoPickups, tvNoDeliveries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_task);
        mUserData = AppSettings.getUserData(this);
        layoutType = mUserData.getData().getLayoutType();
        // Without the extra this is a normal task.
        isConsignment = getIntent().getBooleanExtra("consignment_task", false);
        initViews();
        // The first team is chosen up front. With no teams selectedTeam stays null and createTask
        // sends team_id 0.
        if (AppUtils.hasItems(mUserData.getData().getTeams())) {
            selectedTeam = mUserData.getData().getTeams().get(0);
            etTeam.setText(selectedTeam.getTeamName());
        }
        if (isConsignment) {
            loadHubs();
        }
        // The lists start empty, so this first call shows both "no points" texts.
        updateTaskPointViews();
    }

    private void initViews() {
        LinearLayout llBack = findViewById(R.id.header_common_ll_back);
        TextView tvHeading = findViewById(R.id.header_common_tv_heading);
        tvHeading.setText(isConsignment ? "Create consignment" : getString(R.string.create_task));
        LinearLayout llPickups = findViewById(R.id.create_task_ll_pickups);
        TextView tvDeliveryHeader = findViewById(R.id.create_task_tv_delivery_header);
        Button btnAddPickup = findViewById(R.id.create_task_btn_add_pickup);
        Button btnAddDelivery = findViewById(R.id.create_task_btn_add_delivery);
        Button btnCreate = findViewById(R.id.create_task_btn_create);
        tvNoPickups = findViewById(R.id.create_task_tv_no_pickups);
        tvNoDeliveries = findViewById(R.id.create_task_tv_no_deliveries);
        etTeam = findViewById(R.id.create_task_et_team);
        etHub = findViewById(R.id.create_task_et_hub);
        tvRepeat = findViewById(R.id.create_task_tv_repeat);
        AppUtils.setAllOnClickListeners(this, llBack, btnAddPickup, btnAddDelivery, etTeam, etHub, tvRepeat, btnCreate);

        // Appointment and field-workforce tasks have one kind of point, kept in the delivery list.
        if (layoutType != TeamType.PICKUP_AND_DELIVERY.code) {
            llPickups.setVisibility(View.GONE);
            tvDeliveryHeader.setText("Task points");
            btnAddDelivery.setText("Add task point");
        }
        // Hiding the repetition row for consignments keeps repeatTask null, so createTask reaches
        // its consignment branch.
        tvRepeat.setVisibility(isConsignment ? View.GONE : View.VISIBLE);

        RecyclerView rvPickups = findViewById(R.id.create_task_rv_pickups);
        rvPickups.setLayoutManager(new LinearLayoutManager(this));
        // "[]" matches the empty list each adapter starts with.
        pickupAdapter = new TaskPointAdapter(this, pickupPoints, true, layoutType, "[]");
        rvPickups.setAdapter(pickupAdapter);
        RecyclerView rvDeliveries = findViewById(R.id.create_task_rv_deliveries);
        rvDeliveries.setLayoutManager(new LinearLayoutManager(this));
        deliveryAdapter = new TaskPointAdapter(this, deliveryPoints, false, layoutType, "[]");
        rvDeliveries.setAdapter(deliveryAdapter);
    }

    /**
     * Redraws both lists after a point was added, changed or removed (TaskPointAdapter calls this
     * after a delete). Each adapter gets its points whole, as its "data", for the edit screen.
     */
    public void updateTaskPointViews() {
        ArrayList<AddTaskPointsModel> allPoints = new ArrayList<>(pickupPoints);
        allPoints.addAll(deliveryPoints);
        // Removes stored JSON whose point is in neither list, such as one an adapter deleted or
        // one an edit replaced at its position.
        pointDetails.keySet().retainAll(allPoints);
        // Entry i of the JSON array describes point i of the list, because detailsOf walks the
        // list in order.
        pickupAdapter.updateTaskPoints(pickupPoints, true, layoutType, detailsOf(pickupPoints).toString());
        deliveryAdapter.updateTaskPoints(deliveryPoints, false, layoutType, detailsOf(deliveryPoints).toString());
        tvNoPickups.setVisibility(pickupPoints.isEmpty() ? View.VISIBLE : View.GONE);
        tvNoDeliveries.setVisibility(deliveryPoints.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public ArrayList<AddTaskPointsModel> getPickupTaskPoints() {
        return pickupPoints;
    }

    public ArrayList<AddTaskPointsModel> getDeliveryTaskPoints() {
        return deliveryPoints;
    }

    /**
     * The lookup is by object identity, so only the model created in onActivityResult finds its
     * JSON. A point with no stored JSON adds JsonNull, which keeps positions aligned; for example
     * two points where only the second has details give [null, {...}].
     */
    private JsonArray detailsOf(List<AddTaskPointsModel> points) {
        JsonArray details = new JsonArray();
        for (AddTaskPointsModel point : points) {
            details.add(pointDetails.get(point));
        }
        return details;
    }

    private void addTaskPoint(boolean isPickup) {
        Intent intent = new Intent(this, AddTaskPointActivity.class);
        intent.putExtra("is_pickup_point", isPickup);
        // -1 marks a new point; onActivityResult appends any position outside the list's range.
        intent.putExtra("task_point_position", -1);
        intent.putExtra("layout_type", layoutType);
        intent.putParcelableArrayListExtra("pickup_arraylist", pickupPoints);
        intent.putParcelableArrayListExtra("deliver_arraylist", deliveryPoints);
        startActivityForResult(intent, REQUEST_TASK_POINT);
    }

    private void pickTeam() {
        final ArrayList<Team> teams = mUserData.getData().getTeams();
        // With no teams the picker does not open.
        if (!AppUtils.hasItems(teams)) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (Team team : teams) {
            names.add(team.getTeamName());
        }
        ListPickerDialog.create(this).show(getString(R.string.select_team_add_task), names, new ListPickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String item) {
                // Names were built in the teams' order, so the picked position indexes teams
                // directly.
                selectedTeam = teams.get(position);
                etTeam.setText(item);
            }
        });
    }

    /**
     * The hubs come as "data": [{hub_id, hub_name}]; the hub row shows only when there are some.
     */
    private void loadHubs() {
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", mUserData.getData().getUserId());
        ApiClient.getApiService(this).getAllHubs(builder.build().getMap()).enqueue(new ApiCallback<HubData>(this, false) {
            @Override
            public void onSuccess(HubData response) {
                // Only success is handled. With no hubs in the answer, hubs keeps its earlier
                // value and the hub row's visibility is left unchanged.
                if (AppUtils.hasItems(response.getData())) {
                    hubs = response.getData();
                    etHub.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void pickHub() {
        ArrayList<String> names = new ArrayList<>();
        for (HubData.Hub hub : hubs) {
            names.add(hub.getHubName());
        }
        ListPickerDialog.create(this).show("Select hub", names, new ListPickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String item) {
                // The position indexes hubs because the names were listed in that order.
                selectedHub = hubs.get(position);
                etHub.setText(item);
            }
        });
    }

    private void openRepeatTask() {
        Intent intent = new Intent(this, RepeatTaskActivity.class);
        if (repeatTask != null) {
            // Passing the current repetition lets the screen open with its settings.
            intent.putExtra("repeat_task_detail", repeatTask);
        }
        startActivityForResult(intent, REQUEST_REPEAT_TASK);
    }

    /**
     * Sends the task: pickups and deliveries as JSON arrays of whole points, with the team, hub and
     * layout type. A repetition sends the recurring request instead, and a consignment the
     * consignment request.
     */
    private void createTask() {
        // At least one point of either kind is needed before anything is sent.
        if (pickupPoints.isEmpty() && deliveryPoints.isEmpty()) {
            AppUtils.showSnackbar(this, "Please add a task point");
            return;
        }
        RequestParams.RequestParamsBuilder builder = new RequestParams.RequestParamsBuilder();
        builder.add("access_token", AppSettings.getAccessToken(this));
        builder.add("user_id", mUserData.getData().getUserId());
        builder.add("layout_type", layoutType);
        builder.add("team_id", selectedTeam != null ? selectedTeam.getTeamId() : 0);
        // The offset is sent negated: an offset of 330 minutes goes out as -330.
        builder.add("timezone", -AppSettings.getTimeZoneOffsetMinutes());
        // Sent as 1 when the list has points and 0 when it is empty.
        builder.add("has_pickup", pickupPoints.isEmpty() ? 0 : 1);
        builder.add("has_delivery", deliveryPoints.isEmpty() ? 0 : 1);
        builder.add("pickups", detailsOf(pickupPoints).toString());
        builder.add("deliveries", detailsOf(deliveryPoints).toString());
        // hub_id is sent only once a hub was picked.
        if (selectedHub != null) {
            builder.add("hub_id", selectedHub.getHubId());
        }

        Call<UserData> call;
        // A repetition takes precedence, then a consignment, else a plain multi-task request.
        if (repeatTask != null) {
            builder.add("repeat_mode", repeatTask.getRepeatTaskMode());
            builder.add("week_days", getGson().toJson(repeatTask.getRepeatTaskWeekDays()));
            builder.add("ends_on", repeatTask.isEndsOn() ? 1 : 0);
            // A Date is formatted straight to yyyy-MM-dd. Otherwise the string is converted from
            // the user's date format to yyyy-MM-dd, and a null string is treated as "".
            builder.add("ends_on_date", repeatTask.getEndsOnDate() != null
                    ? DateUtils.getInstance().formatDate(repeatTask.getEndsOnDate(), "yyyy-MM-dd", Locale.ENGLISH)
                    : DateUtils.getInstance().convertDateFormat(AppUtils.emptyIfNull(repeatTask.getEndsOnDateString()),
                    AppSettings.getDateFormat(this), "yyyy-MM-dd", Locale.ENGLISH));
            builder.add("ends_after", repeatTask.isEndsAfter() ? 1 : 0);
            builder.add("occurrences", AppUtils.emptyIfNull(repeatTask.getEndsAfterOccurances()));
            builder.add("summary", AppUtils.emptyIfNull(repeatTask.getSummary()));
            call = ApiClient.getApiService(this).createRecurringTasksManager(builder.build().getMap());
        } else if (isConsignment) {
            // These two calls take a new HashMap copy of the parameters, while the recurring call
            // takes the built map as it is.
            call = ApiClient.getApiService(this).addConsignment(new HashMap<String, Object>(builder.build().getMap()));
        } else {
            call = ApiClient.getApiService(this).createMultipleTasksManager(new HashMap<String, Object>(builder.build().getMap()));
        }
        call.enqueue(new ApiCallback<UserData>(this, true) {
            @Override
            public void onSuccess(UserData response) {
                // Only success closes the screen with RESULT_OK; on failure the form stays open.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every view but back is ignored when AppUtils.isMultiClickAllowed() returns false, so
        // back always responds.
        if (view.getId() != R.id.header_common_ll_back && !AppUtils.isMultiClickAllowed()) {
            return;
        }
        switch (view.getId()) {
            case R.id.header_common_ll_back:
                onBackPressed();
                break;
            case R.id.create_task_btn_add_pickup:
                addTaskPoint(true);
                break;
            case R.id.create_task_btn_add_delivery:
                addTaskPoint(false);
                break;
            case R.id.create_task_et_team:
                pickTeam();
                break;
            case R.id.create_task_et_hub:
                pickHub();
                break;
            case R.id.create_task_tv_repeat:
                openRepeatTask();
                break;
            case R.id.create_task_btn_create:
                createTask();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results carry their payload in extras, so a missing Intent is ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_TASK_POINT) {
            JsonObject detail = getGson().fromJson(data.getStringExtra("task_point_detail"), JsonObject.class);
            // The same JSON is parsed twice: as the model shown in the list and, kept whole, as
            // the detail that gets sent.
            AddTaskPointsModel point = getGson().fromJson(detail, AddTaskPointsModel.class);
            // A missing flag counts as a pickup.
            ArrayList<AddTaskPointsModel> points = data.getBooleanExtra("is_pickup_point", true) ? pickupPoints : deliveryPoints;
            int position = data.getIntExtra("task_point_position", -1);
            // Position -1 from addTaskPoint appends. Position 1 with two points replaces the
            // second, whose old model is then pruned in updateTaskPointViews.
            if (position >= 0 && position < points.size()) {
                points.set(position, point);
            } else {
                points.add(point);
            }
            pointDetails.put(point, detail);
            updateTaskPointViews();
        } else if (requestCode == REQUEST_REPEAT_TASK) {
            // A result without the parcelable clears any earlier repetition but leaves the row's
            // text unchanged.
            repeatTask = data.getParcelableExtra("repeat_task_detail");
            if (repeatTask != null) {
                tvRepeat.setText("Repeat: " + repeatTask.getSummary());
            }
        }
    }
}
