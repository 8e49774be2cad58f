package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInServer.encode;
import static standin.StandInServer.map;
import static standin.StandInServer.maps;
import static standin.StandInServer.number;
import static standin.StandInServer.str;

/** The HTML pages of the stand-in server's web screens, built from a patient's data. */
final class Pages {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    private Pages() {
    }

    static String formatDate(LocalDate date) {
        return DATE.format(date);
    }

    private static String daysFromToday(Map<String, Object> item, String key, int sign) {
        return formatDate(LocalDate.now().plusDays(sign * number(item, key)));
    }

    /** The page of /MyChart/inside.asp for the given mode. */
    static String inside(Map<String, Object> data, String mode, String title, Map<String, Object> patient,
                         String webToken, Map<String, String> params) {
        String self = "inside.asp?mode=" + encode(mode) + "&token=" + encode(webToken);
        StringBuilder b = new StringBuilder();
        switch (mode.toLowerCase(Locale.ROOT)) {
            case "letters":
                letters(b, patient, self, webToken, params.get("letterId"));
                break;
            case "healthsummary":
                healthSummary(b, title, patient);
                break;
            case "insurance":
                b.append("<h1>").append(esc(title)).append("</h1>\n");
                List<Map<String, Object>> coverages = maps(patient.get("Coverages"));
                if (coverages.isEmpty()) {
                    b.append("<p>No coverage is on file.</p>\n");
                }
                for (Map<String, Object> c : coverages) {
                    b.append("<section class=\"coverage\"><h2>").append(esc(str(c, "Payer"))).append("</h2>\n<dl><dt>Plan</dt><dd>")
                            .append(esc(str(c, "Plan"))).append("</dd><dt>Member ID</dt><dd>").append(esc(str(c, "MemberID")))
                            .append("</dd><dt>Group number</dt><dd>").append(esc(str(c, "GroupNumber"))).append("</dd></dl></section>\n");
                }
                break;
            case "healthreminders":
                b.append("<h1>").append(esc(title)).append("</h1>\n<table>\n<tr><th>Reminder</th><th>Due</th><th>Status</th></tr>\n");
                for (Map<String, Object> r : maps(patient.get("HealthReminders"))) {
                    b.append("<tr><td>").append(esc(str(r, "Name"))).append("</td><td>").append(daysFromToday(r, "DueInDays", 1))
                            .append("</td><td>").append(esc(str(r, "Status"))).append("</td></tr>\n");
                }
                b.append("</table>\n");
                break;
            case "medications":
                b.append("<h1>").append(esc(title)).append("</h1>\n");
                stay(b, patient, params.get("csn"));
                b.append("<ul class=\"medications\">\n");
                for (Map<String, Object> m : maps(patient.get("Medications"))) {
                    b.append("<li><strong>").append(esc(str(m, "Name"))).append("</strong><br>").append(esc(str(m, "Instructions")))
                            .append("<br>Prescribed by ").append(esc(str(m, "Prescriber"))).append("</li>\n");
                }
                b.append("</ul>\n");
                break;
            case "problemlist":
                b.append("<h1>").append(esc(title)).append("</h1>\n");
                stay(b, patient, params.get("csn"));
                b.append("<ul class=\"problems\">\n");
                for (Map<String, Object> p : maps(map(patient.get("HealthSummary")).get("Problems"))) {
                    b.append("<li>").append(esc(str(p, "Name"))).append(", noted ").append(daysFromToday(p, "NotedDaysAgo", -1)).append("</li>\n");
                }
                b.append("</ul>\n");
                break;
            case "education":
                Map<String, Object> article = Education.title(patient, params.get("link"));
                b.append("<h1>").append(esc(article == null ? "Education not found" : str(article, "Name"))).append("</h1>\n");
                for (String paragraph : article == null ? new String[0] : str(article, "Body").split("\\n\\s*\\n")) {
                    b.append("<p>").append(esc(paragraph.trim())).append("</p>\n");
                }
                break;
            case "mychartref":
                reference(b, data, title, self, params);
                break;
            case "labdetail":
                TestResults.detail(b, data, patient, params);
                break;
            case "appointmentdetails":
            case "avs":
            case "visitdocuments":
            case "echeckin":
            case "scheduling":
            case "cancelappointment":
            case "communityupdate":
                Appointments.page(b, mode.toLowerCase(Locale.ROOT), title, patient, self, params);
                break;
            default:
                b.append("<h1>Page not found</h1>\n<p>The page you asked for is not available.</p>\n");
        }
        String organization = str(map(data.get("Organization")), "Name");
        return layout(title, organization, "Patient: " + str(patient, "Name"), b.toString(), self + "&moworkflow=complete");
    }

    /** For a page opened from the Now screen: the hospital stay of the CSN, when it is the patient's. */
    private static void stay(StringBuilder b, Map<String, Object> patient, String csn) {
        Map<String, Object> encounter = map(patient.get("NowEncounter"));
        if (csn != null && csn.equals(str(encounter, "ContactSerialNumber"))) {
            b.append("<p class=\"stay\">Hospital stay: ").append(esc(str(encounter, "DepartmentName"))).append(", ")
                    .append(esc(str(encounter, "LocationName"))).append(", since ").append(daysFromToday(encounter, "AdmittedDaysAgo", -1)).append("</p>\n");
        }
    }

    /** The page of /MyChart/bye.asp. */
    static String signedOut(Map<String, Object> data) {
        String organization = str(map(data.get("Organization")), "Name");
        return layout("Signed Out", organization, "", "<h1>You have been signed out</h1>\n", null);
    }

    private static void letters(StringBuilder b, Map<String, Object> patient, String self, String webToken, String letterId) {
        List<Map<String, Object>> letters = maps(patient.get("Letters"));
        if (letterId == null) {
            b.append("<h1>Letters for ").append(esc(str(patient, "Name"))).append("</h1>\n");
            if (letters.isEmpty()) {
                b.append("<p>You have no letters.</p>\n");
            }
            b.append("<ul class=\"letters\">\n");
            for (Map<String, Object> letter : letters) {
                String id = str(letter, "ID");
                b.append("<li><a href=\"").append(esc(self + "&letterId=" + encode(id))).append("\">").append(esc(str(letter, "Title")))
                        .append("</a><br>From ").append(esc(str(letter, "From"))).append(", ").append(daysFromToday(letter, "DaysAgo", -1))
                        .append("<br><a href=\"").append(esc(pdfLink(id, webToken))).append("\">View PDF</a></li>\n");
            }
            b.append("</ul>\n");
            return;
        }
        for (Map<String, Object> letter : letters) {
            if (letterId.equals(str(letter, "ID"))) {
                b.append("<h1>").append(esc(str(letter, "Title"))).append("</h1>\n<p class=\"meta\">From ")
                        .append(esc(str(letter, "From"))).append(", ").append(daysFromToday(letter, "DaysAgo", -1)).append("</p>\n");
                for (String paragraph : str(letter, "Body").split("\\n\\s*\\n")) {
                    b.append("<p>").append(esc(paragraph.trim()).replace("\n", "<br>")).append("</p>\n");
                }
                b.append("<p><a href=\"").append(esc(pdfLink(letterId, webToken))).append("\">View PDF</a> | <a href=\"")
                        .append(esc(self)).append("\">All letters</a></p>\n");
                return;
            }
        }
        b.append("<h1>Letter not found</h1>\n<p><a href=\"").append(esc(self)).append("\">All letters</a></p>\n");
    }

    private static String pdfLink(String letterId, String webToken) {
        return "/MyChart/files/" + encode(webToken) + "/letter-" + encode(letterId) + ".pdf";
    }

    private static void healthSummary(StringBuilder b, String title, Map<String, Object> patient) {
        Map<String, Object> summary = map(patient.get("HealthSummary"));
        b.append("<h1>").append(esc(title)).append("</h1>\n<h2>Allergies</h2>\n<ul>\n");
        for (Map<String, Object> a : maps(summary.get("Allergies"))) {
            b.append("<li>").append(esc(str(a, "Name"))).append(a.containsKey("Reaction") ? " (reaction: " + esc(str(a, "Reaction")) + ")" : "").append("</li>\n");
        }
        b.append("</ul>\n<h2>Health issues</h2>\n<ul>\n");
        for (Map<String, Object> p : maps(summary.get("Problems"))) {
            b.append("<li>").append(esc(str(p, "Name"))).append(p.containsKey("NotedDaysAgo") ? ", noted " + daysFromToday(p, "NotedDaysAgo", -1) : "").append("</li>\n");
        }
        b.append("</ul>\n<h2>Immunizations</h2>\n<ul>\n");
        for (Map<String, Object> i : maps(summary.get("Immunizations"))) {
            b.append("<li>").append(esc(str(i, "Name"))).append(", given ").append(daysFromToday(i, "DaysAgo", -1)).append("</li>\n");
        }
        b.append("</ul>\n");
    }

    private static void reference(StringBuilder b, Map<String, Object> data, String title, String self, Map<String, String> params) {
        String path = params.get("path");
        b.append("<h1>").append(esc(title)).append("</h1>\n");
        if (params.get("title") != null) {
            b.append("<p class=\"subtitle\">").append(esc(params.get("title"))).append("</p>\n");
        }
        List<Map<String, Object>> articles = maps(data.get("ReferenceArticles"));
        if (path == null) {
            b.append("<ul class=\"articles\">\n");
            for (Map<String, Object> article : articles) {
                b.append("<li><a href=\"").append(esc(self + "&path=" + encode(str(article, "Path")))).append("\">")
                        .append(esc(str(article, "Title"))).append("</a></li>\n");
            }
            b.append("</ul>\n");
            return;
        }
        for (Map<String, Object> article : articles) {
            if (path.equals(str(article, "Path"))) {
                b.append("<h2>").append(esc(str(article, "Title"))).append("</h2>\n");
                for (String paragraph : str(article, "Body").split("\\n\\s*\\n")) {
                    b.append("<p>").append(esc(paragraph.trim())).append("</p>\n");
                }
                return;
            }
        }
        b.append("<h2>Article not found</h2>\n<p>There is no article at ").append(esc(path)).append(".</p>\n");
    }

    private static String layout(String title, String organization, String who, String content, String doneLink) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n<title>").append(esc(title))
                .append("</title>\n<script>function makeLink(p){return '/MyChart/' + p;}</script>\n</head>\n<body>\n")
                .append("<p class=\"organization\">").append(esc(organization)).append("</p>\n");
        if (!who.isEmpty()) {
            b.append("<p class=\"patient\">").append(esc(who)).append("</p>\n");
        }
        b.append(content);
        if (doneLink != null) {
            b.append("<p class=\"actions\"><a id=\"done\" href=\"").append(esc(doneLink)).append("\">Done</a> | ")
                    .append("<a id=\"close\" href=\"javascript:Android.closeWindow()\">Close</a></p>\n");
        }
        return b.append("</body>\n</html>\n").toString();
    }

    static String esc(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
