/*
 * Adds the result list call to the server and builds the result detail page from a patient's
 * TestResults. The list keeps only results whose CSN matches NowEncounterCSN when it is given and,
 * unless showExternal is true, only those without an Organization. It sorts them by DaysAgo, so
 * the newest come first, and returns ten starting at the NextIndex of the first nextLabMaps entry,
 * adding NextLabMaps only while more remain. detail writes IsRead into the shared data map itself,
 * so later list calls see the result as read.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Pages.esc;
import static standin.StandInServer.jsonDate;
import static standin.StandInServer.map;
import static standin.StandInServer.maps;
import static standin.StandInServer.number;
import static standin.StandInServer.pick;
import static standin.StandInServer.str;

/**
 * The stand-in server's test results: a patient's "TestResults" in the data (dates relative to
 * today), newest first a page at a time, all of them or those of one encounter (its CSN), with
 * their ordering providers (the data's "Providers", whose photos the care team calls serve); and
 * the detail page of a result, which marks it read.
 */
final class TestResults {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int PAGE_SIZE = 10;

    private TestResults() {
    }

    static void register(final StandInServer server) {
        server.patientCall("TestResults/List", (session, patient, body, ex) -> {
            Object csn = body.get("NowEncounterCSN");
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> result : maps(patient.get("TestResults"))) {
                if ((csn == null || csn.equals(result.get("CSN")))
                        && (Boolean.TRUE.equals(body.get("showExternal")) || !result.containsKey("Organization"))) {
                    results.add(result);
                }
            }
            results.sort(Comparator.comparingLong(result -> number(result, "DaysAgo")));
            List<Map<String, Object>> trackers = maps(body.get("nextLabMaps"));
            int start = Math.min(trackers.isEmpty() ? 0 : (int) number(trackers.get(0), "NextIndex"), results.size());
            int end = Math.min(start + PAGE_SIZE, results.size());
            List<Object> page = new ArrayList<>();
            for (Map<String, Object> result : results.subList(start, end)) {
                page.add(listEntry(server, result));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("Results", page);
            if (end < results.size()) {
                out.put("NextLabMaps", Collections.singletonList(Collections.singletonMap("NextIndex", end)));
            }
            return out;
        });
    }

    private static Map<String, Object> listEntry(StandInServer server, Map<String, Object> result) {
        Map<String, Object> entry = pick(result, "OrderID", "Name", "PreviewText", "IsAbnormal", "IsRead");
        entry.put("ResultID", str(result, "ID"));
        entry.put("ResultDate", jsonDate(System.currentTimeMillis() - number(result, "DaysAgo") * DAY));
        Map<String, Object> provider = provider(server.data(), str(result, "ProviderID"));
        entry.put("OrderingProviderID", str(provider, "ID"));
        entry.put("OrderingProviderName", str(provider, "Name"));
        if (!provider.isEmpty()) {
            entry.put("ProviderPhotoURL", server.baseUrl() + "_2016/Shared/GetProviderBlobPhoto?SerID=" + StandInServer.encode(str(provider, "ID")));
        }
        boolean external = result.containsKey("Organization");
        Map<String, Object> organization = external ? map(result.get("Organization")) : map(server.data().get("Organization"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("organizationId", str(organization, "ID"));
        info.put("organizationName", str(organization, "Name"));
        info.put("enabled", external);
        entry.put("Organization", info);
        entry.put("DetailInfo", Collections.singletonMap("IsDetailViewable", !Boolean.FALSE.equals(result.get("IsDetailViewable"))));
        return entry;
    }

    private static Map<String, Object> provider(Map<String, Object> data, String id) {
        for (Map<String, Object> provider : maps(data.get("Providers"))) {
            if (id.equals(str(provider, "ID"))) {
                return provider;
            }
        }
        return new LinkedHashMap<>();
    }

    /** The labdetail page of the result named by resultId; showing it marks the result read. */
    static void detail(StringBuilder b, Map<String, Object> data, Map<String, Object> patient, Map<String, String> params) {
        for (Map<String, Object> result : maps(patient.get("TestResults"))) {
            if (str(result, "ID").equals(params.get("resultId")) && str(result, "OrderID").equals(params.get("orderId"))) {
                result.put("IsRead", true);
                b.append("<h1>").append(esc(str(result, "Name"))).append("</h1>\n<p class=\"meta\">Resulted ")
                        .append(Pages.formatDate(LocalDate.now().minusDays(number(result, "DaysAgo")))).append(", ordered by ")
                        .append(esc(str(provider(data, str(result, "ProviderID")), "Name"))).append("</p>\n<table>\n")
                        .append("<tr><th>Component</th><th>Your value</th><th>Standard range</th><th>Flag</th></tr>\n");
                for (Map<String, Object> c : maps(result.get("Components"))) {
                    b.append("<tr><td>").append(esc(str(c, "Name"))).append("</td><td>").append(esc(str(c, "Value"))).append("</td><td>")
                            .append(esc(str(c, "Range"))).append("</td><td>").append(esc(str(c, "Flag"))).append("</td></tr>\n");
                }
                b.append("</table>\n");
                if (result.containsKey("PreviewText")) {
                    b.append("<h2>Comment from your provider</h2>\n<p>").append(esc(str(result, "PreviewText"))).append("</p>\n");
                }
                return;
            }
        }
        b.append("<h1>Result not found</h1>\n<p>There is no such result for this patient.</p>\n");
    }
}
