package com.brivitra.patientengagement.core.alerts;

import java.util.List;

/**
 * An alert shown for a patient, e.g. a new lab result.
 */
public interface IPEAlert {

    PEAlertType getAlertType();

    enum PEAlertType {
        ALERT_TYPE_NEW_INPATIENT_LAB,
        ALERT_TYPE_NEW_OUTPATIENT_LAB;

        /**
         * Counts the alerts whose type is one of the given types; no types count nothing.
         */
        public static int getEncounterBadgeCountForAlertTypes(List<IPEEncounterAlert> alerts, List<PEAlertType> types) {
            int count = 0;
            if (alerts != null && types != null) {
                for (IPEEncounterAlert alert : alerts) {
                    if (types.contains(alert.getAlertType())) {
                        count++;
                    }
                }
            }
            return count;
        }
    }
}
