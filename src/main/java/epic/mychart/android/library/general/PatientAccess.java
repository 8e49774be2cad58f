/*
 * Turns the patient's security points into a launcher bit set.
 */
package epic.mychart.android.library.general;

import java.util.Arrays;
import java.util.List;

/**
 * What the current patient may open. The launcher type is a bit set with one bit per launcher
 * type name, in the order of LAUNCHER_TYPES, set when the patient has that security point.
 */
public class PatientAccess {
    public static final List<String> LAUNCHER_TYPES = Arrays.asList("AUTOWAITLIST", "APPTREVIEW", "RECENTAPPTS", "RECENTVISITS");

    /**
     * Must be non-null, since getLauncherType calls it without a check.
     */
    private final Patient patient;

    public PatientAccess(Patient patient) {
        this.patient = patient;
    }

    public int getLauncherType() {
        int launcherType = 0;
        for (int i = 0; i < LAUNCHER_TYPES.size(); i++) {
            if (patient.checkAccess(LAUNCHER_TYPES.get(i))) {
                // Bit i stands for LAUNCHER_TYPES.get(i): AUTOWAITLIST is 1, APPTREVIEW 2,
                // RECENTAPPTS 4 and RECENTVISITS 8. A patient with APPTREVIEW and RECENTVISITS
                // gives 2|8 = 10, and reordering the list changes these values.
                launcherType |= 1 << i;
            }
        }
        return launcherType;
    }
}
