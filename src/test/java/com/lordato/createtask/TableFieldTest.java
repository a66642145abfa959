package com.lordato.createtask;

import android.content.Intent;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordato.activities.AddTaskPointActivity;
import com.lordato.activities.SubTaskActivity;
import com.wewe.manager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TableFieldTest extends CreateTaskTestBase {

    /**
     * B11: the template's table field opens its columns in SubTaskActivity; the row filled there
     * comes back into the field and is sent with the task.
     */
    @Test
    public void fillsATableField() throws Exception {
        openCreateTask();
        AddTaskPointActivity point = addPoint(false);
        fillPoint(point, "Central Park, New York, NY, USA", 11);
        LinearLayout fields = pickTemplate(point, 0);
        editText(fields, 0).setText("1");

        fields.getChildAt(1).findViewById(R.id.rlParent).performClick();
        Intent tableIntent = nextStarted();
        SubTaskActivity table = launch(tableIntent);
        LinearLayout cells = table.findViewById(R.id.sub_task_ll_table_fields);
        editText(cells, 0).setText("Mugs");
        editText(cells, 1).setText("4");
        click(table, R.id.sub_task_btn_save);
        returnResult(table, point, tableIntent);

        savePoint(point);
        createAndReturnHome();
        JsonObject profile = profile(waitForJob("Central Park, New York, NY, USA"));
        JsonObject contents = profile.getAsJsonObject("fields").getAsJsonArray("custom_field").get(1).getAsJsonObject();
        JsonArray row = JsonParser.parseString(contents.get("data").getAsString()).getAsJsonObject()
                .getAsJsonArray("body").get(0).getAsJsonArray();
        assertEquals("Mugs", row.get(0).getAsJsonObject().get("val").getAsString());
        assertEquals("4", row.get(1).getAsJsonObject().get("val").getAsString());
    }
}
