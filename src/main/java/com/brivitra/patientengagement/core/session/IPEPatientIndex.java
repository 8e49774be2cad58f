package com.brivitra.patientengagement.core.session;

/**
 * An object that contains an index for a patient.
 */
public interface IPEPatientIndex {

    /**
     * Returns the index assigned the patient.
     *
     * @return The index assigned to a patient.
     */
    int getIndex();
}
