package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static standin.Pages.esc;
import static standin.StandInServer.encode;
import static standin.StandInServer.jsonDate;
import static standin.StandInServer.list;
import static standin.StandInServer.map;
import static standin.StandInServer.maps;
import static standin.StandInServer.number;
import static standin.StandInServer.pick;
import static standin.StandInServer.required;
import static standin.StandInServer.str;

/**
 * The stand-in server's appointment calls and pages, from a patient's "Appointments", "WaitList"
 * and "LinkedOrganizations": the list, details, wait-list changes, the visit guide (prepared over
 * a few polls), the linked organizations' refresh, and the pages of details, summaries,
 * documents, check-in, scheduling, cancelling and linked accounts. Cancelling moves an
 * appointment to "CanceledAppointments"; check-in and wait-list changes are kept on the entries.
 */
final class Appointments {
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("MMM d, yyyy 'at' h:mm a", Locale.US);
    private static final int VISIT_GUIDE_POLLS = 3;

    private final Map<String, Integer> visitGuidePolls = new ConcurrentHashMap<>();

    private Appointments() {
    }

    static void register(StandInServer server) {
        Appointments appointments = new Appointments();
        server.patientCall("Appointments/GetAppointments", (session, patient, body, ex) -> appointmentList(server.data(), patient));
        server.patientCall("Appointments/GetAppointmentDetails", (session, patient, body, ex) -> details(patient, required(body, "Csn")));
        server.patientCall("Appointments/RemoveWaitListEntry", (session, patient, body, ex) -> {
            list(patient.get("WaitList")).remove(waitListEntry(patient, required(body, "ID")));
            return new LinkedHashMap<>();
        });
        server.patientCall("Appointments/UpdateWaitListEntry", (session, patient, body, ex) -> {
            Map<String, Object> entry = waitListEntry(patient, required(body, "ID"));
            entry.put("ExpiresInDays", 30);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Title", "Wait List Updated");
            out.put("Message", "You will be offered earlier times for " + str(entry, "Title") + " until " + Pages.formatDate(LocalDate.now().plusDays(30)) + ".");
            return out;
        });
        server.patientCall("Appointments/GetVisitGuide", (session, patient, body, ex) ->
                appointments.visitGuide(server.data(), patient, session.token + "/" + str(patient, "ID")));
        server.patientCall("Community/RefreshData", (session, patient, body, ex) -> {
            boolean reachable = true;
            for (Map<String, Object> organization : maps(patient.get("LinkedOrganizations"))) {
                reachable &= !Boolean.FALSE.equals(organization.get("Reachable"));
            }
            return Collections.singletonMap("Status", reachable ? "NORMAL" : "FAILED");
        });
    }

    private static long start(Map<String, Object> appointment) {
        return LocalDate.now().plusDays(number(appointment, "StartInDays"))
                .atTime(appointment.get("Time") == null ? LocalTime.of(9, 0) : LocalTime.parse(str(appointment, "Time")))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static boolean isPast(Map<String, Object> appointment) {
        return start(appointment) < System.currentTimeMillis();
    }

    private static Map<String, Object> appointmentList(Map<String, Object> data, Map<String, Object> patient) {
        if (!list(patient.get("SecurityPoints")).contains("APPOINTMENTS")) {
            throw new StandInServer.Fail(403, "The patient may not see appointments");
        }
        List<Map<String, Object>> appointments = maps(patient.get("Appointments"));
        appointments.sort(Comparator.comparingLong(a -> Math.abs(start(a) - System.currentTimeMillis())));
        List<Object> out = new ArrayList<>();
        boolean hasPast = false;
        for (Map<String, Object> a : appointments) {
            boolean past = isPast(a);
            hasPast |= past;
            Map<String, Object> appointment = pick(a, "Csn", "AppointmentId", "Title", "Provider", "DepartmentName", "AfterVisitSummaryFormat", "ExternalAfterVisitSummaryUrl");
            appointment.put("StartTime", jsonDate(start(a)));
            appointment.put("VisitType", !past ? "Upcoming" : a.containsKey("Admission") ? "PastAdmission" : "Past");
            appointment.put("AdmissionInfo", a.get("Admission"));
            appointment.put("HasVisitDocuments", !list(a.get("VisitDocuments")).isEmpty());
            appointment.put("HasVisitGuide", !past);
            appointment.put("CheckInEnabled", !past && Boolean.TRUE.equals(a.get("CheckIn")) && !Boolean.TRUE.equals(a.get("CheckedIn")));
            appointment.put("IsVideoVisit", Boolean.TRUE.equals(a.get("VideoVisit")));
            appointment.put("CanCancel", !past && "Direct".equals(a.get("Cancel")));
            appointment.put("CanRequestCancel", !past && "Request".equals(a.get("Cancel")) && !Boolean.TRUE.equals(a.get("CancelRequested")));
            for (Map<String, Object> organization : maps(patient.get("LinkedOrganizations"))) {
                if (str(organization, "ID").equals(str(a, "OrganizationID"))) {
                    appointment.put("Organization", str(organization, "ID") + "^" + str(organization, "Name") + "^1^");
                }
            }
            out.add(appointment);
        }
        List<Object> waitList = new ArrayList<>();
        for (Map<String, Object> entry : maps(patient.get("WaitList"))) {
            Map<String, Object> item = pick(entry, "ID", "Title", "Provider", "DepartmentName");
            item.put("ExpirationDate", jsonDate(LocalDate.now().plusDays(number(entry, "ExpiresInDays")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            waitList.add(item);
        }
        String scheduleType = str(map(data.get("Organization")), "ScheduleType");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Appointments", out);
        answer.put("WaitList", waitList);
        answer.put("CanSchedule", list(patient.get("SecurityPoints")).contains("MAKEAPPT") && (scheduleType.equals("WEB") || scheduleType.equals("NATIVE")));
        answer.put("HasPastAppointments", hasPast);
        return answer;
    }

    private static Map<String, Object> details(Map<String, Object> patient, String csn) {
        for (Map<String, Object> a : maps(patient.get("Appointments"))) {
            if (csn.equals(str(a, "Csn"))) {
                Map<String, Object> details = pick(a, "Csn", "Title", "Provider", "DepartmentName", "DurationMinutes", "Instructions");
                details.put("StartTime", jsonDate(start(a)));
                return details;
            }
        }
        throw new StandInServer.Fail(404, "No such appointment");
    }

    private static Map<String, Object> waitListEntry(Map<String, Object> patient, String id) {
        for (Map<String, Object> entry : maps(patient.get("WaitList"))) {
            if (id.equals(str(entry, "ID"))) {
                return entry;
            }
        }
        throw new StandInServer.Fail(404, "No such wait-list entry");
    }

    /** In progress for the first polls of a sign-in, then the PDF, a page per upcoming visit; FAILED without one. */
    private Map<String, Object> visitGuide(Map<String, Object> data, Map<String, Object> patient, String key) {
        List<String> visits = new ArrayList<>();
        for (Map<String, Object> a : maps(patient.get("Appointments"))) {
            if (!isPast(a)) {
                visits.add(str(a, "Title") + ", " + when(a) + ", with " + str(a, "Provider") + " at " + str(a, "DepartmentName") + ". " + str(a, "Instructions"));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (visits.isEmpty()) {
            out.put("Status", "FAILED");
        } else if (visitGuidePolls.merge(key, 1, Integer::sum) <= VISIT_GUIDE_POLLS) {
            out.put("Status", "INPROGRESS");
        } else {
            visitGuidePolls.remove(key);
            out.put("Status", "SUCCESS");
            out.put("Pdf", Base64.getEncoder().encodeToString(Pdf.letter("Visit Guide for " + str(patient, "Name"),
                    str(map(data.get("Organization")), "Name"), Pages.formatDate(LocalDate.now()), String.join("\n\n", visits))));
        }
        return out;
    }

    private static String when(Map<String, Object> appointment) {
        return WHEN.format(java.time.Instant.ofEpochMilli(start(appointment)).atZone(ZoneId.systemDefault()));
    }

    /** The content of the page of an appointment mode (in lower case). */
    static void page(StringBuilder b, String mode, String title, Map<String, Object> patient, String self, Map<String, String> params) {
        b.append("<h1>").append(esc(title)).append("</h1>\n");
        switch (mode) {
            case "scheduling":
                if (params.get("ProviderID") != null) {
                    b.append("<p>Booking with provider ").append(esc(params.get("ProviderID"))).append(".</p>\n");
                }
                b.append("<p>Choose whom to see:</p>\n<ul class=\"providers\">\n");
                Set<String> providers = new LinkedHashSet<>();
                for (Map<String, Object> a : maps(patient.get("Appointments"))) {
                    if (!a.containsKey("OrganizationID")) {
                        providers.add(str(a, "Provider") + ", " + str(a, "DepartmentName"));
                    }
                }
                for (String provider : providers) {
                    b.append("<li>").append(esc(provider)).append("</li>\n");
                }
                b.append("</ul>\n");
                break;
            case "communityupdate":
                b.append("<p>Organizations linked to your account:</p>\n<ul class=\"organizations\">\n");
                for (Map<String, Object> organization : maps(patient.get("LinkedOrganizations"))) {
                    if (params.get("EntityID") == null || params.get("EntityID").equals(str(organization, "ID"))) {
                        b.append("<li>").append(esc(str(organization, "Name"))).append(": ")
                                .append(Boolean.FALSE.equals(organization.get("Reachable")) ? "could not be reached, sign in again to relink" : "up to date").append("</li>\n");
                    }
                }
                b.append("</ul>\n");
                break;
            default:
                appointmentPage(b, mode, patient, self, params);
        }
    }

    private static void appointmentPage(StringBuilder b, String mode, Map<String, Object> patient, String self, Map<String, String> params) {
        List<Map<String, Object>> all = maps(patient.get("Appointments"));
        all.addAll(maps(patient.get("CanceledAppointments")));
        Map<String, Object> a = null;
        for (Map<String, Object> candidate : all) {
            if (str(candidate, "Csn").equals(params.get("CSN")) || str(candidate, "AppointmentId").equals(params.get("AppointmentID"))) {
                a = candidate;
            }
        }
        if (a == null) {
            b.append("<p>This appointment could not be found.</p>\n");
            return;
        }
        String csn = str(a, "Csn");
        String action = self + "&CSN=" + encode(csn) + "&confirm=1";
        b.append("<h2>").append(esc(str(a, "Title"))).append("</h2>\n<p class=\"when\">").append(when(a)).append("<br>")
                .append(esc(str(a, "Provider"))).append(", ").append(esc(str(a, "DepartmentName"))).append("</p>\n");
        boolean canceled = maps(patient.get("CanceledAppointments")).contains(a);
        switch (mode) {
            case "appointmentdetails":
                b.append(canceled ? "<p>This appointment is canceled.</p>\n" : "<p>" + esc(str(a, "Instructions")) + "</p>\n");
                break;
            case "avs":
                if (params.get("AdmissionInfo") != null) {
                    b.append("<p class=\"admission\">").append(esc(params.get("AdmissionInfo"))).append("</p>\n");
                }
                b.append("<p>").append(a.containsKey("Summary") ? esc(str(a, "Summary")) : "No summary is available for this visit.").append("</p>\n");
                break;
            case "visitdocuments":
                b.append("<ul class=\"documents\">\n");
                for (Object document : list(a.get("VisitDocuments"))) {
                    b.append("<li>").append(esc(String.valueOf(document))).append("</li>\n");
                }
                b.append("</ul>\n");
                break;
            case "echeckin":
                if (params.containsKey("confirm")) {
                    a.put("CheckedIn", true);
                }
                if (Boolean.TRUE.equals(a.get("CheckedIn"))) {
                    b.append(Boolean.TRUE.equals(a.get("VideoVisit")) ? "<p>You are checked in. Join your video visit from here at its start time.</p>\n" : "<p>You are checked in.</p>\n");
                } else {
                    b.append("<p>Confirm that your address, insurance and medications are up to date.</p>\n<p><a href=\"")
                            .append(esc(action)).append("\">Check In Now</a></p>\n");
                }
                break;
            default:
                boolean direct = "Direct".equals(a.get("Cancel"));
                if (!params.containsKey("confirm")) {
                    b.append("<p>").append(direct ? "Do you want to cancel this appointment?" : "Do you want to ask the clinic to cancel this appointment?")
                            .append("</p>\n<p><a href=\"").append(esc(action)).append("\">").append(direct ? "Confirm Cancellation" : "Send Request").append("</a></p>\n");
                    return;
                }
                if (direct && !canceled) {
                    list(patient.get("Appointments")).remove(a);
                    patient.computeIfAbsent("CanceledAppointments", key -> new ArrayList<>());
                    list(patient.get("CanceledAppointments")).add(a);
                } else if (!direct) {
                    a.put("CancelRequested", true);
                }
                b.append(direct ? "<p>Your appointment is canceled.</p>\n" : "<p>Your request to cancel was sent to the clinic.</p>\n")
                        .append("<p><a href=\"").append(esc(self + "&moworkflow=completeandclose" + (direct ? "&canceled=" + encode(csn) : "")))
                        .append("\">Back to Appointments</a></p>\n");
        }
    }
}
