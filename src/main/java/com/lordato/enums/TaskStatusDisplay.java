/*
 * Describes how each task status is shown: a numeric server code, a string resource for its text,
 * a color resource, a label name, and one drawable for each task kind (pickup, delivery,
 * appointment). The static lookups resolve a display from a code or a label by scanning constants
 * in declaration order and stopping at the first match, so order matters wherever labels repeat.
 * fromCode and fromName fall back to NONE, while getColorForCode falls back to a separate color.
 */
package com.lordato.enums;

import com.wewe.manager.R;

public enum TaskStatusDisplay {
    UNASSIGNED(6, R.string.unassigned_text, R.string.unassigned_text, R.color.status_unassigned,
            "Unassigned", R.drawable.unassigned_pickup, R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    ASSIGNED(0, R.string.assigned_text, R.string.assigned_text, R.color.status_assigned,
            "Assigned", R.drawable.assigned_pickup, R.drawable.assigned_delivery,
            R.drawable.assigned_appointment),
    ACKNOWLEDGED(7, R.string.acknowledge_text, R.string.acknowledged_text, R.color.status_accepted,
            "Accepted", R.drawable.accepted_pickup, R.drawable.accepted_delivery,
            R.drawable.accepted_appointment),
    STARTED(1, R.string.start_text, R.string.started_text, R.color.status_started, "Started",
            R.drawable.intransit_pickup, R.drawable.intransit_delivery,
            R.drawable.intransit_appointment),
    ARRIVED(4, R.string.in_progress_text, R.string.in_progress_text, R.color.status_in_progress,
            "InProgress", R.drawable.arrived_pickup, R.drawable.arrived_delivery,
            R.drawable.arrived_appointment),
    SUCCESSFUL(2, R.string.successful_text, R.string.successful_text, R.color.status_successful,
            "Successful", R.drawable.completed_pickup, R.drawable.completed_delivery,
            R.drawable.completed_appointment),
    FAILED(3, R.string.fail_text, R.string.failed_text, R.color.status_failed, "Failed",
            R.drawable.failed_pickup, R.drawable.failed_delivery, R.drawable.failed_appointment),
    DECLINED(8, R.string.decline_text, R.string.declined_text, R.color.status_declined, "Declined",
            R.drawable.unassigned_pickup, R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    CANCELED(9, R.string.status_cancel_text, R.string.canceled_text, R.color.status_canceled,
            "Cancelled", R.drawable.failed_pickup, R.drawable.failed_delivery,
            R.drawable.failed_appointment),
    /**
     * NONE, with code -1 and an empty label, is the fallback returned by fromCode and fromName;
     * fromName("") also matches it directly.
     */
    NONE(-1, R.string.empty, R.string.empty, R.color.status_unassigned, "",
            R.drawable.unassigned_pickup, R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),

    /**
     * PARTIAL shares the label "Failed" with FAILED and FAILED_2, but fromName("Failed") always
     * returns FAILED because FAILED is declared first; PARTIAL is reachable only through
     * fromCode(5).
     */
    PARTIAL(5, R.string.partial_text, R.string.partial_text, R.color.status_failed, "Failed",
            R.drawable.completed_pickup, R.drawable.completed_delivery,
            R.drawable.completed_appointment),


    DELETED(10, R.string.deleted_text, R.string.deleted_text, R.color.status_deleted,"Deleted",
            R.drawable.failed_pickup,
            R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),

    IGNORED(11, R.string.ignored_text, R.string.ignored_text, R.color.status_declined, "Ignored",
            R.drawable.failed_pickup,
            R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    /**
     * SEEN_BY_AGENT reuses the "Unassigned" label, so fromName maps that label to UNASSIGNED.
     * Likewise "Cancelled", "Successful" and "InProgress" resolve to CANCELED, SUCCESSFUL and
     * ARRIVED rather than to the later duplicates.
     */
    SEEN_BY_AGENT(12, R.string.seen_by_agent, R.string.seen_by_agent, R.color.status_unassigned,"Unassigned",
            R.drawable.unassigned_pickup,
            R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    /**
     * The _2 variants keep their own codes 13 to 15 while reusing the text and color of their base
     * status; moving them above the base constants would change what fromName returns.
     */
    FAILED_2(13, R.string.fail_text, R.string.failed_text, R.color.status_failed, "Failed",
            R.drawable.failed_pickup, R.drawable.failed_delivery, R.drawable.unassigned_appointment),
    CANCELED_2(14, R.string.status_cancel_text, R.string.canceled_text, R.color.status_canceled,
            "Cancelled", R.drawable.failed_pickup, R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    SUCCESSFUL_2(15, R.string.successful_text, R.string.successful_text, R.color.status_successful,
            "Successful", R.drawable.completed_pickup, R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    ASSIGNING(16, R.string.assigning, R.string.assigning, R.color.status_assigned, "Assigning",
            R.drawable.unassigned_pickup,
            R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    SCHEDULED(17, R.string.scheduled, R.string.scheduled, R.color.status_unassigned, "Scheduled",
            R.drawable.accepted_pickup, R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    IN_PROGRESS(18, R.string.in_progress_text, R.string.in_progress_text, R.color.status_in_progress,
            "InProgress", R.drawable.arrived_pickup, R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    UNFULFILLED(19, R.string.unfullfilled, R.string.unfullfilled, R.color.status_unassigned, "Unfulfilled",
            R.drawable.failed_pickup,
            R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment),
    START_END(20, R.string.start_end, R.string.start_end, R.color.status_unassigned, "StartEnd",
            R.drawable.failed_pickup,
            R.drawable.unassigned_delivery,
            R.drawable.unassigned_appointment);

    public final int code, textResId, colorResId, pickupDrawableResId, deliveryDrawableResId,
            appointmentDrawableResId;
    /**
     * label is package-private; within this enum it is read only by fromName's case-insensitive
     * match.
     */
    final String label;

    /**
     * textResId is taken from the third argument, strEvent, so for ACKNOWLEDGED the stored text is
     * acknowledged_text; the second argument is not assigned to any field.
     */
    TaskStatusDisplay(int code, int strResId, int strEvent, int colorId, String label,
                      int pickupDrawableResId,
                      int deliveryDrawableResId, int appointmentDrawableResId) {
        this.code = code;
        textResId = strEvent;
        colorResId = colorId;
        this.label = label;
        this.pickupDrawableResId = pickupDrawableResId;
        this.deliveryDrawableResId = deliveryDrawableResId;
        this.appointmentDrawableResId = appointmentDrawableResId;
    }

    /**
     * Returns the color resource of the first constant with this code. An unknown code such as 99
     * yields status_started, not the status_unassigned color that fromCode(99) would give through
     * NONE.
     */
    public static int getColorForCode(int code) {
        int result = R.color.status_started;
        for (TaskStatusDisplay status : TaskStatusDisplay.values()) {
            if (status.code == code) {
                result = status.colorResId;
                break;
            }
        }
        return result;
    }

    /**
     * Matches labels ignoring case, so "successful" finds SUCCESSFUL. Null never matches because
     * equalsIgnoreCase(null) is false, and any miss returns NONE rather than null.
     */
    public static TaskStatusDisplay fromName(String name) {
        TaskStatusDisplay status = null;
        for (TaskStatusDisplay sd : TaskStatusDisplay.values()) {
            if (sd.label.equalsIgnoreCase(name)) {
                status = sd;
                break;
            }
        }
        return status == null ? NONE : status;
    }

    /**
     * Returns the first constant with this code, or NONE, so callers can read its fields without a
     * null check.
     */
    public static TaskStatusDisplay fromCode(int statusCode) {
        TaskStatusDisplay status = null;
        for (TaskStatusDisplay sd : TaskStatusDisplay.values()) {
            if (sd.code == statusCode) {
                status = sd;
                break;
            }
        }
        return status == null ? NONE : status;
    }
}
