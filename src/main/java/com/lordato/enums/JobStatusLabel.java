/*
 * Pairs each job status with a numeric code and a label string resource. Codes are not in
 * declaration order (ASSIGNED is 0, UNASSIGNED is 6), so store code rather than ordinal(). No
 * lookup method is declared here.
 */
package com.lordato.enums;

import com.wewe.manager.R;

public enum JobStatusLabel {
    UNASSIGNED(6, R.string.unassigned_text),
    ASSIGNED(0, R.string.assigned_text),
    ACCEPTED(7, R.string.acknowledged_text),
    STARTED(1, R.string.started_text),
    IN_PROGRESS(4, R.string.in_progress_text),
    COMPLETED(2, R.string.completed_text),
    FAILED(3, R.string.failed_text),
    DECLINED(8, R.string.declined_text),
    CANCELED(9, R.string.canceled_text),
    ON_TIME(12, R.string.on_time_text),
    DELAYED(13, R.string.delayed_text),
    ONGOING(14, R.string.ongoing_text),
    PENDING(15, R.string.pending);


    public final int code;
    public final int labelResId;

    JobStatusLabel(int code, int labelResId) {
        this.code = code;
        this.labelResId = labelResId;
    }

}
