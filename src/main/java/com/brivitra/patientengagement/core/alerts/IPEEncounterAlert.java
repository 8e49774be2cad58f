package com.brivitra.patientengagement.core.alerts;

/**
 * An alert that belongs to the patient's current encounter.
 */
public interface IPEEncounterAlert extends IPEAlert {
}
