/*
 * Edits one table-type custom field whose rows and columns arrive as JSON inside a
 * CustomFieldItem, passed in the "table_fields" extra together with a list "position".
 * populateTable parses that JSON into mCustomFieldTable and builds the layout column by column: a
 * header for each column, then one field view for each row's cell in that column. The address
 * picker is started through openAddressPicker, and its result is written into the three EditTexts
 * it was given. Saving serializes mCustomFieldTable back into the item and returns the item and
 * its position to the caller through setResult.
 */
package com.lordato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lordato.helpers.ActivityNavigator;
import com.lordato.helpers.AppUtils;
import com.lordato.customfield.ui.DropdownFieldView2;
import com.lordato.customfield.ui.HeaderFieldView;
import com.lordato.customfield.ui.TextFieldView2;
import com.lordato.models.CustomFieldItem;
import com.lordato.models.CustomFieldTableResponse;
import com.lordato.models.CustomFieldTableValue;
import com.lordato.prefs.AppSettings;
import com.wewe.manager.R;

import java.util.ArrayList;

public class SubTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mCustomFieldItem is the field received from the caller, and mCustomFieldTable is its parsed
     * table, which the save step serializes; mEtLocation and the two coordinate fields remember
     * which inputs the pending address pick fills.
     */
    private CustomFieldItem mCustomFieldItem;
    private CustomFieldTableResponse mCustomFieldTable;
    private LinearLayout llTableFields;
    private EditText mEtLocation, mEtLatitude, mEtLongitude;
    private int tablePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_task);
        registerActivity(this);
        AppSettings.getUserData(this);
        // Extras are read first because initViews uses the item's label, and populateTable needs
        // the container found in initViews.
        readIntentExtras();
        initViews();
        populateTable();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to request 302 with RESULT_OK are handled; this is the request code
        // openAddressPicker uses.
        if ((requestCode == 302) && (resultCode == RESULT_OK)) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String address = bundle.getString("address");
                LatLng latLng = bundle.getParcelable("selected_latlng");
                // The inputs change only when both an address and a coordinate pair came back; a
                // partial answer leaves them as they were.
                if (!AppUtils.isNullOrEmpty(address) && latLng != null) {
                    mEtLocation.setText(address);
                    mEtLatitude.setText(String.valueOf(latLng.latitude));
                    mEtLongitude.setText(String.valueOf(latLng.longitude));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.header_common_ll_back: {
                onBackPressed();
                break;
            }

            case R.id.sub_task_btn_save: {
                saveTableAndFinish();
                break;
            }
        }
    }

    private void initViews() {
        LinearLayout headerBack = findViewById(R.id.header_common_ll_back);
        TextView headerTV = findViewById(R.id.header_common_tv_heading);
        Button submitBtn = findViewById(R.id.sub_task_btn_save);
        llTableFields = findViewById(R.id.sub_task_ll_table_fields);

        AppUtils.setAllOnClickListeners(this, headerBack, submitBtn);

        headerTV.setText(mCustomFieldItem.getLabelName(this));
    }

    /**
     * The table JSON comes from whichever of fleet data, data or input resolveFieldValue picks;
     * the container is cleared first, so an unparsable table leaves it empty.
     */
    private void populateTable() {
        String tableData = AppUtils.resolveFieldValue(mCustomFieldItem.getFleetData(), mCustomFieldItem.getData(), mCustomFieldItem.getInput());
        llTableFields.removeAllViews();
        mCustomFieldTable = new Gson().fromJson(tableData, CustomFieldTableResponse.class);
        if (mCustomFieldTable == null)
            return;
        if ((mCustomFieldTable != null && mCustomFieldTable.getHead() != null && mCustomFieldTable.getHead().size() > 0)) {
            // The layout is grouped by column: with 2 columns and 3 rows the order is header 0,
            // rows 0 to 2 of column 0, then header 1, rows 0 to 2 of column 1.
            for (int i = 0; i < mCustomFieldTable.getHead().size(); i++) {
                CustomFieldTableResponse.Head head = mCustomFieldTable.getHead().get(i);
                HeaderFieldView headerFieldView = new HeaderFieldView(this);
                View v = headerFieldView.createView(head.getDisplay_name());
                llTableFields.addView(v);

                if (mCustomFieldTable.getBody() != null && mCustomFieldTable.getBody().size() > 0) {
                    for (int j = 0; j < mCustomFieldTable.getBody().size(); j++) {
                        // Each row is a list of cells indexed by column, so cell i of row j
                        // belongs to column i.
                        CustomFieldTableResponse.Body body = mCustomFieldTable.getBody().get(j).get(i);
                        View headFieldView = null;
                        switch (head.getType()) {
                            case "status":
                            case "dropdown":
                                headFieldView = new DropdownFieldView2(this).createView(head, body);
                                break;

                            case "location":
                                // A location cell parsed by Gson as an object is rewritten as a
                                // CustomFieldTableValue JSON string built from add, lat and lng;
                                // if that cast or lookup fails, its plain string form is kept
                                // instead.
                                if (body.getVal() != null && !body.getVal().toString().isEmpty()) {
                                    String str = null;
                                    try {
                                        LinkedTreeMap jsonLocation = (LinkedTreeMap) body.getVal();
                                        String add = jsonLocation.get("add").toString();
                                        String lat = jsonLocation.get("lat").toString();
                                        String lng = jsonLocation.get("lng").toString();
                                        CustomFieldTableValue tableValue = new CustomFieldTableValue(add, lat, lng);
                                        str = new Gson().toJson(tableValue, CustomFieldTableValue.class);
                                    } catch (Exception e) {
                                        str = body.getVal().toString();
                                    }
                                    body.setVal(str);
                                }
                                // falls through: locations are shown as text fields

                            default:
                                headFieldView = new TextFieldView2(this).createView(head, body);
                                break;
                        }
                        llTableFields.addView(headFieldView);
                    }
                } else {
                    // With no rows, one blank row is built with a cell for every column (id and
                    // label from the column, empty value) and set as the body. Later columns then
                    // take the branch above, because the body is no longer empty.
                    ArrayList<CustomFieldTableResponse.Body> bodyList = new ArrayList<>();
                    ArrayList<ArrayList<CustomFieldTableResponse.Body>> finalBody = new ArrayList<>();
                    for (int k = 0; k < mCustomFieldTable.getHead().size(); k++) {
                        bodyList.add(new CustomFieldTableResponse().new Body(mCustomFieldTable.getHead().get(k).getId(), "", mCustomFieldTable.getHead().get(k).getLabel(), ""));
                    }
                    finalBody.add(bodyList);
                    mCustomFieldTable.setBody(finalBody);
                    View headFieldView;
                    CustomFieldTableResponse.Body body = mCustomFieldTable.getBody().get(0).get(i);

                    // This branch compares types in any letter case, while the switch above
                    // matches status and dropdown exactly.
                    if (head.getType().equalsIgnoreCase("status") ||
                            head.getType().equalsIgnoreCase("dropdown")) {
                        headFieldView = new DropdownFieldView2(this).createView(head, body);
                    } else {
                        headFieldView = new TextFieldView2(this).createView(head, body);
                    }
                    llTableFields.addView(headFieldView);
                }

            }
        }
    }

    /**
     * The same JSON goes into both data and fleet data, and the whole item is returned together
     * with the position it came from.
     */
    private void saveTableAndFinish() {
        String tableData = new Gson().toJson(mCustomFieldTable, CustomFieldTableResponse.class);
        mCustomFieldItem.setData(tableData);
        mCustomFieldItem.setFleetData(tableData);
        Bundle bundle = new Bundle();
        bundle.putString("table_fields", new Gson().toJson(mCustomFieldItem, CustomFieldItem.class));
        bundle.putInt("position", tablePosition);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            String json_table = intent.getStringExtra("table_fields");
            // A missing position falls back to 0.
            tablePosition = intent.getIntExtra("position", 0);
            mCustomFieldItem = new Gson().fromJson(json_table, CustomFieldItem.class);
        }
    }

    public void openAddressPicker(EditText etLocation, EditText etLat, EditText etLngs) {
        this.mEtLocation = etLocation;
        this.mEtLatitude = etLat;
        this.mEtLongitude = etLngs;
        Bundle bundle = new Bundle();
        bundle.putString("address", AppUtils.emptyIfNull(etLocation.getText().toString()));
        // Empty latitude or longitude text is sent as 0.0; any other text must parse as a double,
        // so "12.5" is sent as 12.5.
        bundle.putDouble("latitude", Double.parseDouble(AppUtils.isNullOrEmpty(etLat.getText().toString()) ? "0.0" : etLat.getText().toString()));
        bundle.putDouble("longitude", Double.parseDouble(!AppUtils.isNullOrEmpty(etLngs.getText().toString()) ? etLngs.getText().toString() : "0.0"));
        ActivityNavigator.startActivityForResult(this, GetAddressActivity.class, 302, bundle);

    }

}
