package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.StandInServer.map;
import static standin.StandInServer.maps;
import static standin.StandInServer.required;
import static standin.StandInServer.str;

/**
 * The stand-in server's care team calls: the patient's providers (its "CareTeam" in the data), the
 * providers of an encounter (its "EncounterCareTeams", by contact serial number), a provider's bio
 * and photo (the data's "Providers"; the photo is a small PNG in a colour computed from the
 * provider's ID). The _2019 encounter calls answer only when the organization supports them
 * (TREATMENT_TEAM_2019, 30); the legacy _2018 ones always do.
 */
final class CareTeam {
    private static final long TREATMENT_TEAM_2019 = 30;

    private CareTeam() {
    }

    static void register(final StandInServer server) {
        server.patientCall("ClinicalInfo/GetProviders", (session, patient, body, ex) ->
                providers(server, maps(patient.get("CareTeam"))));
        server.patientCall("ClinicalInfo/GetEncounterSpecificProviders", (session, patient, body, ex) -> {
            requireVersion(server, ex.getRequestURI().getPath());
            return providers(server, encounterTeam(patient, body));
        });
        server.patientCall("ClinicalInfo/GetEncounterSpecificProviderBioDetails", (session, patient, body, ex) -> {
            requireVersion(server, ex.getRequestURI().getPath());
            String id = required(body, "ProviderID");
            List<Map<String, Object>> members = new ArrayList<>(encounterTeam(patient, body));
            members.addAll(maps(patient.get("CareTeam")));
            for (Map<String, Object> member : members) {
                if (id.equals(str(member, "ProviderID"))) {
                    Map<String, Object> out = provider(server, member);
                    out.put("Bio", str(providerById(server, id), "Bio"));
                    return out;
                }
            }
            throw new StandInServer.Fail(404, "Not on the patient's care team");
        });
        server.patientCall("Shared/GetProviderBlobPhoto", (session, patient, body, ex) ->
                Collections.singletonMap("Photo", photo(str(providerById(server, required(body, "SerID")), "ID"))));
    }

    /** A server without TREATMENT_TEAM_2019 has no _2019 care team calls. */
    private static void requireVersion(StandInServer server, String path) {
        if (path.startsWith("/Interconnect_2019/") && !StandInServer.list(map(server.data().get("Organization")).get("SupportedFeatures")).contains(TREATMENT_TEAM_2019)) {
            throw new StandInServer.Fail(404, "Unknown path");
        }
    }

    /** The members of the encounter the body names; the encounter must be the patient's. */
    private static List<Map<String, Object>> encounterTeam(Map<String, Object> patient, Map<String, Object> body) {
        Object team = map(patient.get("EncounterCareTeams")).get(required(body, "NowEncounterCSN"));
        if (team == null) {
            throw new StandInServer.Fail(404, "No such encounter");
        }
        return maps(team);
    }

    private static Map<String, Object> providers(StandInServer server, List<Map<String, Object>> members) {
        List<Object> providers = new ArrayList<>();
        for (Map<String, Object> member : members) {
            providers.add(provider(server, member));
        }
        return Collections.<String, Object>singletonMap("Providers", providers);
    }

    /** A member of a care team: the provider, its role there, and the organization. */
    private static Map<String, Object> provider(StandInServer server, Map<String, Object> member) {
        Map<String, Object> provider = providerById(server, str(member, "ProviderID"));
        Map<String, Object> organization = map(server.data().get("Organization"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("organizationId", str(organization, "ID"));
        info.put("organizationName", str(organization, "Name"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ID", str(provider, "ID"));
        out.put("Name", str(provider, "Name"));
        out.put("Role", str(member, "Role"));
        out.put("HasPhoto", true);
        out.put("Organization", info);
        return out;
    }

    private static Map<String, Object> providerById(StandInServer server, String id) {
        for (Map<String, Object> provider : maps(server.data().get("Providers"))) {
            if (id.equals(str(provider, "ID"))) {
                return provider;
            }
        }
        throw new StandInServer.Fail(404, "No such provider");
    }

    /** A 32 x 32 PNG of one colour, picked by the provider's ID, as Base64. */
    private static String photo(String providerId) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(providerId.hashCode() * 37, 360) / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
