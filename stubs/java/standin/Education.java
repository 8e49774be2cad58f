package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.encode;
import static standin.StandInServer.jsonDate;
import static standin.StandInServer.map;
import static standin.StandInServer.maps;
import static standin.StandInServer.number;
import static standin.StandInServer.pick;
import static standin.StandInServer.required;
import static standin.StandInServer.str;

/**
 * The stand-in server's education calls: the education titles of a patient and of its current
 * encounter ("EducationTitles" in the data, assigned dates relative to today), and the address of
 * a title's extensible link, a page of the web pages under a new web token.
 */
final class Education {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Education() {
    }

    static void register(final StandInServer server) {
        server.patientCall("Education/GetPatientEducationTitles", (session, patient, body, ex) -> titles(patient.get("EducationTitles")));
        server.patientCall("Education/GetEncounterEducationTitles", (session, patient, body, ex) -> {
            Map<String, Object> encounter = map(patient.get("NowEncounter"));
            if (!required(body, "NowEncounterCSN").equals(str(encounter, "ContactSerialNumber"))
                    || !required(body, "NowEncounterUCI").equals(str(encounter, "UniqueContactIdentifier"))) {
                throw new StandInServer.Fail(404, "No such encounter");
            }
            return titles(encounter.get("EducationTitles"));
        });
        server.patientCall("Extensibility/GetExtensibleLink", (session, patient, body, ex) -> {
            Map<String, Object> title = title(patient, required(body, "Link"));
            if (title == null || !Boolean.TRUE.equals(title.get("IsExtensibleLink"))) {
                throw new StandInServer.Fail(404, "No such link");
            }
            String url = "http://localhost:" + server.port() + "/MyChart/inside.asp?mode=education&token="
                    + encode(server.newWebToken(session, patient)) + "&link=" + encode(str(title, "Link"));
            return Collections.singletonMap("Url", url);
        });
    }

    private static Map<String, Object> titles(Object data) {
        List<Object> titles = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Object> title : maps(data)) {
            Map<String, Object> out = pick(title, "Name", "IsCompleted", "Link", "IsExtensibleLink");
            out.put("AssignedDate", jsonDate(now - number(title, "AssignedDaysAgo") * DAY));
            titles.add(out);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Titles", titles);
        return Collections.singletonMap("Result", result);
    }

    /** The patient's or its current encounter's title with that link, or null. */
    static Map<String, Object> title(Map<String, Object> patient, String link) {
        List<Map<String, Object>> titles = maps(patient.get("EducationTitles"));
        titles.addAll(maps(map(patient.get("NowEncounter")).get("EducationTitles")));
        for (Map<String, Object> title : titles) {
            if (str(title, "Link").equals(link)) {
                return title;
            }
        }
        return null;
    }
}
