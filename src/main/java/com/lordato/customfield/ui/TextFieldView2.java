/*
 * Builds the view for one table cell from its column head and row body. The location form is
 * chosen only when the column type is location, in any letter case, and the host activity is a
 * SubTaskActivity; every other cell gets a plain input. Both forms write edits straight into the
 * body, so the body tracks what the cell shows without a separate save step.
 */
package com.lordato.customfield.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordato.activities.SubTaskActivity;
import com.lordato.helpers.AppUtils;
import com.lordato.models.CustomFieldTableResponse;
import com.lordato.models.CustomFieldTableValue;

/**
 * Editable table cell: an input showing the cell's value; every edit is written back into it. A
 * "location" cell shows its address and opens SubTaskActivity's address picker; the picked address
 * and position are kept in the cell as CustomFieldTableValue JSON.
 */
public class TextFieldView2 {

    /**
     * Used as the context for every new view and, for location cells, cast to SubTaskActivity to
     * open the picker.
     */
    private Activity mActivity;

    public TextFieldView2(Activity activity) {
        this.mActivity = activity;
    }

    public View createView(CustomFieldTableResponse.Head head, final CustomFieldTableResponse.Body body) {
        if ("location".equalsIgnoreCase(head.getType()) && mActivity instanceof SubTaskActivity) {
            return createLocationView(head, body);
        }
        int padding = AppUtils.dpToPx(mActivity, 8);
        EditText etValue = new EditText(mActivity);
        etValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        etValue.setPadding(padding, padding, padding, padding);
        etValue.setHint(head.getDisplay_name());
        // A null value shows as empty text; anything else is shown through String.valueOf.
        etValue.setText(body.getVal() == null ? "" : String.valueOf(body.getVal()));
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                body.setVal(s.toString());
            }
        });
        return etValue;
    }

    private View createLocationView(CustomFieldTableResponse.Head head, final CustomFieldTableResponse.Body body) {
        String text = body.getVal() == null ? "" : String.valueOf(body.getVal());
        JsonObject value;
        // A value that is not a JSON object, such as plain text, fails here and is kept as the
        // address with no position.
        try {
            value = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            value = new JsonObject();
            value.addProperty("add", text);
        }
        int padding = AppUtils.dpToPx(mActivity, 8);
        final EditText etLocation = new EditText(mActivity);
        final EditText etLat = new EditText(mActivity);
        final EditText etLng = new EditText(mActivity);
        etLocation.setPadding(padding, padding, padding, padding);
        etLocation.setHint(head.getDisplay_name());
        // Not focusable, so the address cannot be typed; it changes only through the picker.
        etLocation.setFocusable(false);
        etLocation.setText(value.has("add") ? value.get("add").getAsString() : "");
        etLat.setText(value.has("lat") ? value.get("lat").getAsString() : "");
        etLng.setText(value.has("lng") ? value.get("lng").getAsString() : "");
        // One watcher serves all three inputs and rebuilds the whole value from their current
        // text, so a change in any of them rewrites address, lat and lng together.
        TextWatcher keepValue = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                body.setVal(new Gson().toJson(new CustomFieldTableValue(etLocation.getText().toString(),
                        etLat.getText().toString(), etLng.getText().toString())));
            }
        };
        // The watchers are attached after the initial setText calls, so opening a cell does not
        // rewrite its stored value.
        etLocation.addTextChangedListener(keepValue);
        etLat.addTextChangedListener(keepValue);
        etLng.addTextChangedListener(keepValue);
        // The picker gets the three inputs; whatever it writes into them reaches the body through
        // the watcher.
        etLocation.setOnClickListener(v -> ((SubTaskActivity) mActivity).openAddressPicker(etLocation, etLat, etLng));
        LinearLayout cell = new LinearLayout(mActivity);
        cell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.addView(etLocation);
        // Lat and lng stay hidden; they only carry the position for the watcher.
        AppUtils.setAllVisibility(View.GONE, etLat, etLng);
        cell.addView(etLat);
        cell.addView(etLng);
        return cell;
    }
}
