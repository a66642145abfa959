/*
 * Fills a table-type custom field from start to end. The first template's first field gets 1, and
 * its table field opens SubTaskActivity, where one row gets text, a number and a location picked
 * by tapping the map. Each screen's result goes back up the chain through returnResult, and then
 * the task is created. The profile's second custom_field must hold the row as JSON, and the
 * location cell inside it is a JSON string of its own.
 */
package com.lordato.createtask;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.GetAddressActivity;
import com.lordato.activities.SubTaskActivity;
import com.wewe.manager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TableFieldTest extends CreateTaskTestBase {

    /**
     * The template's table field opens its columns in SubTaskActivity; the row filled there,
     * its location cell through the address picker, comes back into the field and is sent with the task.
     */
    @Test
    public void fillsATableField() throws Exception {
        openCreateTask();
        AddTaskPointActivity point = addPoint(false);
        fillPoint(point, "Central Park, New York, NY, USA", 11);
        LinearLayout fields = pickTemplate(point, 0);
        // The first field is filled before the table is opened; the table field is the second
        // child of the fields layout.
        editText(fields, 0).setText("1");

        // The click goes to the rlParent view inside the table field, and that view starts the
        // table screen.
        fields.getChildAt(1).findViewById(R.id.rlParent).performClick();
        Intent tableIntent = nextStarted();
        SubTaskActivity table = launch(tableIntent);
        LinearLayout cells = table.findViewById(R.id.sub_task_ll_table_fields);
        editText(cells, 0).setText("Mugs");
        editText(cells, 1).setText("4");
        EditText dropOff = editText(cells, 2);
        dropOff.performClick();
        Intent pickerIntent = nextStarted();
        GetAddressActivity picker = launch(pickerIntent);
        // Calls the map-click callback directly with a point; the address field fills in only
        // after the location is resolved, hence the wait.
        picker.onMapClick(new LatLng(40.7585, -73.9850));
        waitFor(() -> ((EditText) picker.findViewById(R.id.get_address_et_address)).length() > 0);
        picker.findViewById(R.id.get_address_btn_done).performClick();
        returnResult(picker, table, pickerIntent);
        assertEquals("Times Square, Manhattan, New York, NY, USA", dropOff.getText().toString());
        click(table, R.id.sub_task_btn_save);
        // The table screen hands its row back to the point form, and then savePoint passes the
        // point on to the create form.
        returnResult(table, point, tableIntent);

        savePoint(point);
        createAndReturnHome();
        JsonObject profile = profile(waitForJob("Central Park, New York, NY, USA"));
        JsonObject contents = profile.getAsJsonObject("fields").getAsJsonArray("custom_field").get(1).getAsJsonObject();
        // The field's data is a JSON string in which body is a list of rows, each a list of cells
        // with val, so body[0][2] is the location cell.
        JsonArray row = JsonParser.parseString(contents.get("data").getAsString()).getAsJsonObject()
                .getAsJsonArray("body").get(0).getAsJsonArray();
        assertEquals("Mugs", row.get(0).getAsJsonObject().get("val").getAsString());
        assertEquals("4", row.get(1).getAsJsonObject().get("val").getAsString());
        // The location cell's val is itself a JSON string, with the address under add and the
        // latitude under lat.
        JsonObject place = JsonParser.parseString(row.get(2).getAsJsonObject().get("val").getAsString()).getAsJsonObject();
        assertEquals("Times Square, Manhattan, New York, NY, USA", place.get("add").getAsString());
        assertEquals(40.7585, place.get("lat").getAsDouble(), 1e-6);
    }
}
