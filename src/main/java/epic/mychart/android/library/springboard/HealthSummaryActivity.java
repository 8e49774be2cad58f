/*
 * ComponentActivity hosts the fragment, which comes from SpringboardFeature.HEALTH_SUMMARY's
 * createWebFragment with no encounter or parameters.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * Shows the current patient's health summary page.
 */
public class HealthSummaryActivity extends ComponentActivity {

    @Override
    protected Fragment createFragment() {
        return SpringboardFeature.HEALTH_SUMMARY.createWebFragment();
    }
}
