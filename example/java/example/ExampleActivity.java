package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.healthreminders.WPAPIHealthReminders;
import epic.mychart.android.library.api.healthsummary.WPAPIHealthSummary;
import epic.mychart.android.library.api.insurance.WPAPIInsurance;
import epic.mychart.android.library.api.letters.WPAPILetters;
import epic.mychart.android.library.api.medications.WPAPIMedications;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.general.SessionState;

/**
 * The example host app's main screen: one button per job the host offers its user, and the
 * answer of the last one.
 */
public class ExampleActivity extends Activity {
    static final String WORKING = "Working...";

    private LinearLayout buttons;
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        result = new TextView(this);
        result.setText("Signed in. Choose a job.");
        buttons.addView(result);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(buttons);
        setContentView(scrollView);

        addButton("Letters", () -> open("Letters", WPAPILetters.accessResultForLetters(), WPAPILetters.makeLettersIntent(this)));
        addButton("Health Summary", () -> open("Health Summary", WPAPIHealthSummary.accessResultForHealthSummary(), WPAPIHealthSummary.makeHealthSummaryIntent(this)));
        addButton("Insurance", () -> open("Insurance", WPAPIInsurance.accessResultForInsurance(), WPAPIInsurance.makeInsuranceIntent(this)));
        addButton("Health Reminders", () -> open("Health Reminders", WPAPIHealthReminders.accessResultForHealthReminders(), WPAPIHealthReminders.makeHealthRemindersIntent(this)));
        addButton("Medications", () -> open("Medications (" + WPAPIMedications.getMyChartNowFeatureName() + ")", WPAPIMedications.accessResultForMedications(), WPAPIMedications.makeMedicationsIntent(this)));
        addButton("Health library settings", () -> {
            IMyChartRefComponentAPI reference = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            show("Health library supported: " + reference.isSupported());
            reference.openSettings(this);
        });
        addButton("PDF", this::openDocument);
        addButton("Appointment monitoring access", () -> show("Appointment monitoring: " + WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(this)));
        addButton("Update monitored appointment", () -> {
            WPAccessResult access = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(this);
            if (access != WPAccessResult.ACCESS_ALLOWED) {
                show("Appointment monitoring: " + access);
                return;
            }
            show(WORKING);
            WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(this, appointment -> show("Updated: " + describe(appointment)));
        });
        addButton("Monitored appointment", () -> show("Monitored: " + describe(WPAPIAppointmentLocationManager.getCurrentMonitoredAppointment(this))));
        addButton("Deep link", () -> show(WPAPIDeepLinkManager.hasEpicMyChartDeepLink() ? "Deep link: " + WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo() : "No deep link received."));
        addButton("Screenshots on/off", () -> {
            try {
                WPAPIMyChartLibrary.setScreenshotEnabled(this, !WPAPIMyChartLibrary.isScreenshotEnabled());
                show("Screenshots enabled: " + WPAPIMyChartLibrary.isScreenshotEnabled());
            } catch (Exception e) {
                show(e.getMessage());
            }
        });
        addButton("Language override", () -> {
            WPAPIMyChartLibrary library = WPAPIMyChartLibrary.getMyChartLibrary();
            library.setLanguageLocaleOverride(this, library.getLanguageLocaleOverride() == null ? new Locale("es", "US") : null);
            show("Language: " + library.getMyChartLanguageLocale() + ", formats: " + library.getMyChartFormatterLocale());
        });
        addButton("Now", () -> startActivity(ComponentActivity.createIntent(this, ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class).createPatientFragment(null))));
        addButton("Education", () -> startActivity(ComponentActivity.createIntent(this, ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class).createPatientFragment(SessionState.getPatientContext()))));
        addButton("To-do", () -> {
            IToDoComponentAPI toDo = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            PatientContext patient = SessionState.getPatientContext();
            ComponentAccessResult access = toDo.getAccessStatus(patient);
            show("To-do: " + access);
            if (access == ComponentAccessResult.ACCESS_ALLOWED) {
                startActivity(ComponentActivity.createIntent(this, toDo.createToDoListFragment(patient, true)));
            }
        });
        addButton("Two-step settings", () -> openTwoStep(false));
        addButton("Two-step enrollment", () -> openTwoStep(true));
        addButton("Test results", () -> startActivity(ComponentActivity.createIntent(this, ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class).createPatientFragment(SessionState.getPatientContext()))));
        addButton("Appointments", () -> {
            IAppointmentComponentAPI appointments = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Appointment, IAppointmentComponentAPI.class);
            show("Appointments: " + appointments.getAccessStatus());
            if (appointments.getAccessStatus() == ComponentAccessResult.ACCESS_ALLOWED) {
                startActivity(appointments.createAppointmentIntent(null, this, null));
            }
        });
    }

    private void addButton(String title, Runnable job) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(view -> job.run());
        buttons.addView(button);
    }

    /**
     * Opens the intent of a job, or tells why there is none.
     */
    private void open(String name, WPAccessResult accessResult, Intent intent) {
        show(name + ": " + accessResult);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Downloads the organization's public document from the host's server and shows it in the
     * library's PDF viewer.
     */
    private void openDocument() {
        show(WORKING);
        new Thread(() -> {
            File file = new File(getCacheDir(), "patient-rights.pdf");
            String url = System.getProperty("example.server", "http://localhost:8080/Interconnect").replace("/Interconnect", "/MyChart/files/patient-rights.pdf");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                runOnUiThread(() -> startActivity(PdfViewerActivity.createIntent(this, file.getAbsolutePath())));
            } catch (Exception e) {
                runOnUiThread(() -> show("PDF: " + e));
            }
        }).start();
    }

    /**
     * Loads the user's two-step verification settings, then opens the settings screen for them or
     * the enrollment.
     */
    private void openTwoStep(boolean enrollment) {
        IAuthenticationComponentAPI authentication = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext user = SessionState.getPatientContext();
        show(WORKING);
        authentication.getTwoFactorInformation(user, info -> {
            show("Two-step verification on: " + info.isTwoFactorEnabled() + ", opt-in supported: " + authentication.isTwoFactorOptInSupported(user));
            startActivity(enrollment ? authentication.getTwoFactorEnrollmentIntent(this, user, info)
                    : ComponentActivity.createIntent(this, authentication.getTwoFactorSettingsFragment(user, info)));
        }, e -> show("Two-step verification: " + e.getType()));
    }

    private void show(String text) {
        result.setText(text);
    }

    private static String describe(IWPAppointment appointment) {
        return appointment == null ? "none" : "appointment " + appointment.getCsn() + " at " + appointment.getStartTime();
    }
}
