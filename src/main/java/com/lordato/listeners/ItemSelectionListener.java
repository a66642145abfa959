/*
 * Reports selection in fleet lists, either per row or as the whole selected fleet list; both
 * callbacks do nothing unless overridden.
 */
package com.lordato.listeners;

import com.lordato.models.fleetdetailmanager.Fleet;

import java.util.ArrayList;

public interface ItemSelectionListener {

    default void onItemSelected(int adapterType, int position, boolean isSelected) {
    }

    default void onSelectionChanged(ArrayList<Fleet> fleets) {
    }
}
