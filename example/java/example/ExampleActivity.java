package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import epic.mychart.android.library.api.general.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.geolocation.IWPAppointment;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;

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

        addButton("Appointment monitoring access", new Runnable() {
            @Override
            public void run() {
                show("Appointment monitoring: " + WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(ExampleActivity.this));
            }
        });
        addButton("Update monitored appointment", new Runnable() {
            @Override
            public void run() {
                WPAccessResult access = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(ExampleActivity.this);
                if (access != WPAccessResult.ACCESS_ALLOWED) {
                    show("Appointment monitoring: " + access);
                    return;
                }
                show(WORKING);
                WPAPIAppointmentLocationManager.requestUpdateForMonitoredAppointment(ExampleActivity.this, new WPAPIAppointmentLocationManager.IWPMonitoredAppointmentUpdateCallback() {
                    @Override
                    public void didFinishUpdate(IWPAppointment updatedAppointment) {
                        show("Updated: " + describe(updatedAppointment));
                    }
                });
            }
        });
        addButton("Monitored appointment", new Runnable() {
            @Override
            public void run() {
                show("Monitored: " + describe(WPAPIAppointmentLocationManager.getCurrentMonitoredAppointment(ExampleActivity.this)));
            }
        });
        addButton("Deep link", new Runnable() {
            @Override
            public void run() {
                show(WPAPIDeepLinkManager.hasEpicMyChartDeepLink() ? "Deep link: " + WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo() : "No deep link received.");
            }
        });
        addButton("Screenshots on/off", new Runnable() {
            @Override
            public void run() {
                try {
                    WPAPIMyChartLibrary.setScreenshotEnabled(ExampleActivity.this, !WPAPIMyChartLibrary.isScreenshotEnabled());
                    show("Screenshots enabled: " + WPAPIMyChartLibrary.isScreenshotEnabled());
                } catch (Exception e) {
                    show(e.getMessage());
                }
            }
        });
        addButton("Language override", new Runnable() {
            @Override
            public void run() {
                WPAPIMyChartLibrary library = WPAPIMyChartLibrary.getMyChartLibrary();
                library.setLanguageLocaleOverride(ExampleActivity.this, library.getLanguageLocaleOverride() == null ? new Locale("es", "US") : null);
                show("Language: " + library.getMyChartLanguageLocale() + ", formats: " + library.getMyChartFormatterLocale());
            }
        });
    }

    void addButton(String title, final Runnable job) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                job.run();
            }
        });
        buttons.addView(button);
    }

    /**
     * Opens the intent of a job, or tells why there is none.
     */
    void open(String name, Object accessResult, Intent intent) {
        show(name + ": " + accessResult);
        if (intent != null) {
            startActivity(intent);
        }
    }

    void show(String text) {
        result.setText(text);
    }

    private static String describe(IWPAppointment appointment) {
        return appointment == null ? "none" : "appointment " + appointment.getCsn() + " at " + appointment.getStartTime();
    }
}
