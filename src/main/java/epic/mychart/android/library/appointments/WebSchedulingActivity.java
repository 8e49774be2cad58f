/*
 * Turns the launching intent's extras into the scheduling page's parameters when the host activity
 * asks for its fragment.
 */
package epic.mychart.android.library.appointments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * The scheduling page; the intent's text extras (e.g. a provider to book with) are its
 * parameters.
 */
public class WebSchedulingActivity extends ComponentActivity {

    @Override
    protected Fragment createFragment() {
        List<String> namesAndValues = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String name : extras.keySet()) {
                // Only String extras are passed on and extras of other types are skipped; a blank
                // string value is later dropped by createWebFragment.
                if (extras.get(name) instanceof String) {
                    namesAndValues.add(name);
                    namesAndValues.add(extras.getString(name));
                }
            }
        }
        // Flattens names and values into the alternating array that createWebFragment expects; an
        // intent with no extras gives a page with no parameters.
        return AppointmentNavigator.createWebFragment("scheduling", null, namesAndValues.toArray(new String[0]));
    }
}
