/*
 * A bedside encounter context that is built and restored exactly like EncounterContext and adds no
 * state of its own; only its runtime type differs.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

/**
 * The context of a patient's current (bedside) encounter. It has its own CREATOR, so it comes back
 * from a Parcel as a BedsideContext.
 */
public class BedsideContext extends EncounterContext {

    /**
     * The constructors are package-private, so only code in the session package creates these.
     */
    BedsideContext(String organizationId, String userId, String patientId, String encounterId) {
        super(organizationId, userId, patientId, encounterId);
    }

    BedsideContext(final Parcel in) {
        super(in);
    }

    public static final Creator<BedsideContext> CREATOR = new Creator<BedsideContext>() {
        @Override
        public BedsideContext createFromParcel(Parcel in) {
            // EncounterContext's constructor reads every field, since this class adds none.
            return new BedsideContext(in);
        }

        @Override
        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };
}
