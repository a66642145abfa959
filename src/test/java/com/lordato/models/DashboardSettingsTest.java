/*
 * Writes DashboardSettings into a Parcel under Robolectric, reads it back through CREATOR and
 * compares the two with equals. The four distinct values, 1 to 4, make any swap in the write or
 * read order fail.
 */
package com.lordato.models;

import android.os.Parcel;

import com.lordato.models.userdata.DashboardSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardSettingsTest {

    /** The four settings are parcelled without tags: each must come back in its own place. */
    @Test
    public void parcelKeepsEachSettingInItsPlace() {
        DashboardSettings settings = new DashboardSettings(1, 2, 3, 4);
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // The read must start from the beginning; without rewinding, the creator would read past
        // the written data.
        parcel.setDataPosition(0);

        DashboardSettings read = DashboardSettings.CREATOR.createFromParcel(parcel);

        assertEquals(settings, read);
        parcel.recycle();
    }
}
