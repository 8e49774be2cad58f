/*
 * ComponentActivity hosts the fragment, which comes from
 * SpringboardFeature.HEALTH_REMINDERS_LIST's createWebFragment with no encounter or parameters.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * Shows the current patient's health reminders page.
 */
public class HealthRemindersActivity extends ComponentActivity {

    @Override
    protected Fragment createFragment() {
        return SpringboardFeature.HEALTH_REMINDERS_LIST.createWebFragment();
    }
}
