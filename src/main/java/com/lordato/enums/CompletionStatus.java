/*
 * Enumerates three completion states, each pairing a display label with an integer code; fromCode
 * returns the constant with the given code, and any code outside 0 to 2 reads as STATUS_PENDING
 * rather than null.
 */
package com.lordato.enums;

public enum CompletionStatus {
    STATUS_PENDING("Pending", 0),
    STATUS_COMPLETE("Completed", 1),
    STATUS_CANCEL("Cancelled", 2);

    public final int code;
    public final String label;

    CompletionStatus(String label, int code) {
        this.code = code;
        this.label = label;
    }

    public static CompletionStatus fromCode(int statusCode) {
        CompletionStatus status = null;
        for (CompletionStatus sd : CompletionStatus.values()) {
            if (sd.code == statusCode) status = sd;
        }
        return status == null ? STATUS_PENDING : status;
    }
}
