package standin;

import static standin.StandInServer.list;
import static standin.StandInServer.map;
import static standin.StandInServer.str;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-step verification of the server stand-in (see {@link StandInServer}).
 *
 * <p>The sign-in calls ({@code auth/twofactor/...}, answered before the sign-in is verified) send
 * a code to one of the user's delivery methods and check it; the right code verifies the sign-in
 * and may trust the device, whose later sign-ins then need no code. The calls of a signed-in user
 * ({@code TwoFactorAuthentication/...}) give the settings, check contact details and password,
 * send and check codes for opting in or out and for enrollment, and change the opt-in status.
 *
 * <p>A user's "TwoFactor" object in the data is there while two-step verification is on: the
 * delivery methods, the contact details and the trusted devices. Codes are random, one per user
 * and destination, and expire after the organization's "TwoFactorCodeMinutes"; each code sent is
 * written on the console as the message the user would receive. Five wrong codes or passwords
 * end the sign-in (MustLogout).
 */
public final class TwoFactor {
    private static final int MAX_FAILURES = 5;
    private static volatile String lastSentCode;

    /** A code sent, and when it expires. */
    private static final class Code {
        final String value;
        final long expires;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    /** A sign-in's workflow: the contact details it had accepted, its failures, and a code entered to opt in or out. */
    private static final class Workflow {
        Map<String, Object> contacts;
        int failures;
        boolean reauthenticated;
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Workflow> workflows = new ConcurrentHashMap<>();

    TwoFactor(StandInServer server) {
        this.server = server;
        server.pendingCall("auth/twofactor/sendcode", (session, patient, body, ex) -> sendCode(session, body));
        server.pendingCall("auth/twofactor/validatecode", (session, patient, body, ex) -> validateCode(session, body, true));
        server.patientCall("TwoFactorAuthentication/SendCode", (session, patient, body, ex) -> sendCode(session, body));
        server.patientCall("TwoFactorAuthentication/ValidateCode", (session, patient, body, ex) -> validateCode(session, body, false));
        server.patientCall("TwoFactorAuthentication/GetInfo", (session, patient, body, ex) -> info(session, Boolean.TRUE.equals(body.get("ReloadDuringWorkflow"))));
        server.patientCall("TwoFactorAuthentication/VerifyContactInfo", (session, patient, body, ex) -> verifyContactInfo(session, body));
        server.patientCall("TwoFactorAuthentication/UpdateOptInStatus", (session, patient, body, ex) -> updateOptInStatus(session));
    }

    /** The last code sent (by any stand-in in this process), as the user would read it. */
    public static String lastSentCode() {
        return lastSentCode;
    }

    /** Whether the user has two-step verification on and trusts the device. */
    static boolean trusts(Map<String, Object> user, String deviceId) {
        return deviceId != null && list(map(user.get("TwoFactor")).get("TrustedDevices")).contains(deviceId);
    }

    private Object sendCode(StandInServer.Session session, Map<String, Object> body) {
        Map<String, Object> contacts = contacts(session, true);
        String destination = StandInServer.required(body, "Destination").toUpperCase(Locale.ROOT);
        boolean offered = false;
        for (Object method : list(contacts.get("DeliveryMethods"))) {
            offered |= destination.equalsIgnoreCase(String.valueOf(method));
        }
        if (!offered) {
            throw new StandInServer.Fail(400, "No such delivery method: " + destination);
        }
        long now = System.currentTimeMillis();
        long minutes = StandInServer.number(map(server.data().get("Organization")), "TwoFactorCodeMinutes");
        String key = str(session.user, "ID") + "/" + destination;
        Code code = codes.get(key);
        if (code == null || code.expires < now || Boolean.TRUE.equals(body.get("ResendCode"))) {
            code = new Code(String.format("%06d", random.nextInt(1000000)), now + minutes * 60000);
            codes.put(key, code);
        }
        lastSentCode = code.value;
        System.out.println("Stand-in server, " + (destination.equals("SMS") ? "text message to " + str(contacts, "Phone") : "email to " + str(contacts, "Email"))
                + ": Your " + str(map(server.data().get("Organization")), "Name") + " verification code is " + code.value
                + ". It expires in " + (code.expires - now + 59999) / 60000 + " minutes.");
        return Collections.singletonMap("Success", true);
    }

    /** Checks a code against those sent to the user: 1 right, 2 wrong, 5 expired, 6 wrong once too often. */
    private Object validateCode(StandInServer.Session session, Map<String, Object> body, boolean signIn) {
        Workflow workflow = workflow(session);
        String prefix = str(session.user, "ID") + "/";
        Code match = null;
        for (Map.Entry<String, Code> sent : codes.entrySet()) {
            if (sent.getKey().startsWith(prefix) && sent.getValue().value.equals(str(body, "Code").trim())) {
                match = sent.getValue();
            }
        }
        if (match == null) {
            return Collections.singletonMap("Result", fail(session, workflow) ? "6" : "2");
        } else if (match.expires < System.currentTimeMillis()) {
            return Collections.singletonMap("Result", "5");
        }
        codes.keySet().removeIf(key -> key.startsWith(prefix));
        workflow.failures = 0;
        if (signIn) {
            session.verified = true;
            if (Boolean.TRUE.equals(body.get("TrustThisDevice"))) {
                List<Object> trusted = new ArrayList<>(list(map(session.user.get("TwoFactor")).get("TrustedDevices")));
                trusted.add(str(map(body.get("Device")), "ID"));
                map(session.user.get("TwoFactor")).put("TrustedDevices", trusted);
            }
        } else if (Boolean.TRUE.equals(body.get("IsForReauthentication"))) {
            workflow.reauthenticated = true;
        } else {
            // Enrollment: the confirmed contact details become the user's, with two-step verification on.
            session.user.put("TwoFactor", contacts(session, true));
            workflow.contacts = null;
        }
        return Collections.singletonMap("Result", "1");
    }

    private Object info(StandInServer.Session session, boolean reloadDuringWorkflow) {
        Map<String, Object> contacts = contacts(session, reloadDuringWorkflow);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("IsTwoFactorEnabled", session.user.get("TwoFactor") instanceof Map);
        out.put("Email", str(contacts, "Email"));
        out.put("MobilePhone", str(contacts, "Phone"));
        out.put("DeliveryMethods", list(contacts.get("DeliveryMethods")));
        return out;
    }

    /** The password (not asked at enrollment) and the contact details given, which then take the codes of the workflow. */
    private Object verifyContactInfo(StandInServer.Session session, Map<String, Object> body) {
        Workflow workflow = workflow(session);
        String email = str(body, "Email").trim();
        String phone = str(body, "Phone").trim();
        boolean passwordVerified = Boolean.TRUE.equals(body.get("IsForEnrollment")) || str(body, "Password").equals(str(session.user, "Password"));
        boolean emailInvalid = !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        int digits = phone.replaceAll("\\D", "").length();
        boolean phoneInvalid = !phone.isEmpty() && !(phone.matches("[0-9 ()+.-]+") && digits >= 10 && digits <= 15);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Success", passwordVerified && !emailInvalid && !phoneInvalid);
        out.put("PasswordVerified", passwordVerified);
        out.put("EmailInvalid", emailInvalid);
        out.put("PhoneInvalid", phoneInvalid);
        out.put("MustLogout", !passwordVerified && fail(session, workflow));
        if (Boolean.TRUE.equals(out.get("Success"))) {
            workflow.contacts = body.get("Email") != null || body.get("Phone") != null ? contacts(email, phone) : null;
        }
        return out;
    }

    /** Turns two-step verification on (with the workflow's contact details) or off, once a code was entered for it. */
    private Object updateOptInStatus(StandInServer.Session session) {
        Workflow workflow = workflow(session);
        if (!workflow.reauthenticated) {
            throw new StandInServer.Fail(403, "Enter a verification code first");
        }
        workflow.reauthenticated = false;
        if (session.user.get("TwoFactor") instanceof Map) {
            session.user.remove("TwoFactor");
        } else {
            session.user.put("TwoFactor", contacts(session, true));
        }
        workflow.contacts = null;
        return new LinkedHashMap<String, Object>();
    }

    private Workflow workflow(StandInServer.Session session) {
        return workflows.computeIfAbsent(session.token, token -> new Workflow());
    }

    /** Counts a failure; the last one allowed ends the sign-in. */
    private boolean fail(StandInServer.Session session, Workflow workflow) {
        if (++workflow.failures < MAX_FAILURES) {
            return false;
        }
        server.sessions.remove(session.token);
        return true;
    }

    /** The contact details codes go to: those the workflow accepted (when asked for), else the user's. */
    private Map<String, Object> contacts(StandInServer.Session session, boolean duringWorkflow) {
        Map<String, Object> accepted = workflow(session).contacts;
        if (duringWorkflow && accepted != null) {
            return accepted;
        }
        return session.user.get("TwoFactor") instanceof Map ? map(session.user.get("TwoFactor")) : contacts(str(session.user, "Email"), str(session.user, "Phone"));
    }

    /** Contact details and the delivery methods they allow. */
    private static Map<String, Object> contacts(String email, String phone) {
        List<Object> methods = new ArrayList<>();
        if (!email.isEmpty()) {
            methods.add("Email");
        }
        if (!phone.isEmpty()) {
            methods.add("SMS");
        }
        Map<String, Object> contacts = new LinkedHashMap<>();
        contacts.put("DeliveryMethods", methods);
        contacts.put("Email", email);
        contacts.put("Phone", phone);
        return contacts;
    }
}
