/*
 * Round-trips a BedsideContext through an Android Parcel and checks that readParcelable gives back
 * a BedsideContext, not only a parent type, still matching the original patient and keeping its
 * encounter id.
 */
package com.brivitra.patientengagement.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BedsideContextTest {

    @Test
    public void bedsideContextComesBackFromAParcelAsItselfWithItsIds() {
        BedsideContext context = new BedsideContext("org", "user", "patient", "csn");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(context, 0);
        // Rewinds to the start, because reading begins at the current data position, which is at
        // the end after the write.
        parcel.setDataPosition(0);

        Object read = parcel.readParcelable(BedsideContext.class.getClassLoader());

        assertTrue(read instanceof BedsideContext);
        BedsideContext copy = (BedsideContext) read;
        assertTrue(copy.matchesPatient(context));
        assertEquals("csn", copy.encounterId);
        parcel.recycle();
    }
}
