/*
 * Bundles a task's repeat settings, as given to the constructor, so they can be passed whole
 * between Android components. Only getters follow, so the values do not change after construction,
 * and the end is kept both as a date string and as a Date. The Parcel form writes the fields one
 * by one, and the Parcel constructor reads them back in exactly that order.
 */
package com.lordato.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * How a task repeats: the mode, the weekdays (1 or 0 for each day) and when it ends.
 */
public class RepeatTaskModel implements Parcelable {

    private String repeatTaskMode;
    /**
     * One entry per weekday, each 1 or 0; the order of the days is fixed by whoever builds the
     * list.
     */
    private List<Integer> repeatTaskWeekDays;
    /**
     * These two flags choose how the repeat ends; endsOnDate and endsAfterOccurances give the
     * matching limit.
     */
    private boolean endsOn;
    private boolean endsAfter;
    private String endsOnDateString;
    private Date endsOnDate;
    private String endsAfterOccurances;
    private String summary;

    public RepeatTaskModel(String repeatTaskMode, List<Integer> repeatTaskWeekDays, boolean endsOn,
                           boolean endsAfter, String endsOnDateString, Date endsOnDate,
                           String endsAfterOccurances, String summary) {
        this.repeatTaskMode = repeatTaskMode;
        this.repeatTaskWeekDays = repeatTaskWeekDays;
        this.endsOn = endsOn;
        this.endsAfter = endsAfter;
        this.endsOnDateString = endsOnDateString;
        this.endsOnDate = endsOnDate;
        this.endsAfterOccurances = endsAfterOccurances;
        this.summary = summary;
    }

    public String getRepeatTaskMode() {
        return repeatTaskMode;
    }

    public List<Integer> getRepeatTaskWeekDays() {
        return repeatTaskWeekDays;
    }

    public boolean isEndsOn() {
        return endsOn;
    }

    public boolean isEndsAfter() {
        return endsAfter;
    }

    public String getEndsOnDateString() {
        return endsOnDateString;
    }

    public Date getEndsOnDate() {
        return endsOnDate;
    }

    public String getEndsAfterOccurances() {
        return endsAfterOccurances;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match.
        dest.writeString(this.repeatTaskMode);
        dest.writeList(this.repeatTaskWeekDays);
        // Each flag is written as one byte, 1 for true and 0 for false, and is read back as true
        // for any non-zero byte.
        dest.writeByte(this.endsOn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.endsAfter ? (byte) 1 : (byte) 0);
        dest.writeString(this.endsOnDateString);
        // -1 stands for no date.
        dest.writeLong(this.endsOnDate != null ? this.endsOnDate.getTime() : -1);
        dest.writeString(this.endsAfterOccurances);
        dest.writeString(this.summary);
    }

    protected RepeatTaskModel(Parcel in) {
        this.repeatTaskMode = in.readString();
        // readList fills an existing list, so an empty ArrayList is made first; a weekday list
        // written as null comes back as this empty list.
        this.repeatTaskWeekDays = new ArrayList<>();
        in.readList(this.repeatTaskWeekDays, Integer.class.getClassLoader());
        this.endsOn = in.readByte() != 0;
        this.endsAfter = in.readByte() != 0;
        this.endsOnDateString = in.readString();
        long time = in.readLong();
        // Reverses the -1 marker, so a missing end date comes back as null and any other value
        // becomes a new Date with the same milliseconds.
        this.endsOnDate = time == -1 ? null : new Date(time);
        this.endsAfterOccurances = in.readString();
        this.summary = in.readString();
    }

    public static final Creator<RepeatTaskModel> CREATOR = new Creator<RepeatTaskModel>() {
        @Override
        public RepeatTaskModel createFromParcel(Parcel source) {
            return new RepeatTaskModel(source);
        }

        @Override
        public RepeatTaskModel[] newArray(int size) {
            return new RepeatTaskModel[size];
        }
    };
}
