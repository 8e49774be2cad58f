package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.StandInServer.jsonDate;
import static standin.StandInServer.map;
import static standin.StandInServer.number;
import static standin.StandInServer.pick;
import static standin.StandInServer.str;

/**
 * The stand-in server's MyChart Now call: the patient's current encounter (its "NowEncounter" in
 * the data, with dates relative to today) and the organization's welcome message. A patient with
 * no current encounter gets an answer without one.
 */
final class MyChartNow {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private MyChartNow() {
    }

    static void register(final StandInServer server) {
        server.patientCall("MyChartNow/GetNowInfo", (session, patient, body, ex) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            if (!(patient.get("NowEncounter") instanceof Map)) {
                return out;
            }
            Map<String, Object> data = map(patient.get("NowEncounter"));
            Map<String, Object> encounter = pick(data, "NowContextID", "ContactSerialNumber", "UniqueContactIdentifier",
                    "DepartmentName", "LocationName", "EncounterReasons", "Features");
            long now = System.currentTimeMillis();
            encounter.put("StartInstant", jsonDate(now - number(data, "AdmittedDaysAgo") * DAY));
            encounter.put("EndInstant", jsonDate(now + number(data, "DischargeInDays") * DAY));
            encounter.put("EncounterURI", server.baseUrl());
            out.put("Encounter", encounter);
            out.put("OnboardingMessage", str(map(server.data().get("Organization")), "NowOnboardingMessage"));
            return out;
        });
    }
}
