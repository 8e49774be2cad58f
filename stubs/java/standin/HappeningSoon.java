package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.jsonDate;
import static standin.StandInServer.map;
import static standin.StandInServer.maps;
import static standin.StandInServer.number;
import static standin.StandInServer.pick;
import static standin.StandInServer.required;
import static standin.StandInServer.str;

/**
 * The stand-in server's schedule calls of a patient's current encounter: the events of its
 * "NowEncounter" in the data ("ScheduleEvents", each at a time of a day relative to today) that
 * fall in the asked range, and the details of one event by its ID, from the call of its kind.
 */
final class HappeningSoon {
    private static final Pattern DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");

    private HappeningSoon() {
    }

    static void register(final StandInServer server) {
        server.patientCall("EncounterSchedule/GetInpatientSchedule", (session, patient, body, ex) -> {
            long start = instant(body, "Start");
            long end = instant(body, "End");
            List<Map<String, Object>> events = new ArrayList<>();
            for (Map<String, Object> event : events(patient, body)) {
                long at = at(event);
                if (at >= start && at <= end) {
                    Map<String, Object> out = pick(event, "ID", "Type", "Title");
                    out.put("StartInstant", jsonDate(at));
                    events.add(out);
                }
            }
            return Collections.singletonMap("Events", events);
        });
        details(server, "Appointment", "GetInpatientAppointmentEventDetails");
        details(server, "MedAdmin", "GetInpatientMedAdminEventDetails");
        details(server, "Surgery", "GetInpatientSurgeryEventDetails");
        details(server, "Task", "GetInpatientTaskEventDetails");
        details(server, "User", "GetInpatientUserEventDetails");
    }

    /** The call that gives the details of an event of the given type. */
    private static void details(StandInServer server, String type, String method) {
        server.patientCall("EncounterSchedule/" + method, (session, patient, body, ex) -> {
            String id = required(body, "EventID");
            for (Map<String, Object> event : events(patient, body)) {
                if (id.equals(str(event, "ID")) && type.equals(str(event, "Type"))) {
                    return map(event.get("Details"));
                }
            }
            throw new StandInServer.Fail(404, "No such " + type + " event");
        });
    }

    /** The events of the patient's current encounter, which the request names by its CSN and UCI. */
    private static List<Map<String, Object>> events(Map<String, Object> patient, Map<String, Object> body) {
        Map<String, Object> encounter = map(patient.get("NowEncounter"));
        if (!required(body, "NowEncounterCSN").equals(str(encounter, "ContactSerialNumber"))
                || !str(body, "NowEncounterUCI").equals(str(encounter, "UniqueContactIdentifier"))) {
            throw new StandInServer.Fail(404, "No such encounter");
        }
        return maps(encounter.get("ScheduleEvents"));
    }

    /** When the event is: its time on the day InDays from today. */
    private static long at(Map<String, Object> event) {
        return LocalDate.now().plusDays(number(event, "InDays")).atTime(LocalTime.parse(str(event, "Time")))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A date of the request, sent as /Date(ms)/. */
    private static long instant(Map<String, Object> body, String key) {
        Matcher m = DATE.matcher(required(body, key));
        if (!m.matches()) {
            throw new StandInServer.Fail(400, key + " must be a date");
        }
        return Long.parseLong(m.group(1));
    }
}
