/*
 * ComponentActivity hosts the fragment, which comes from SpringboardFeature.MEDICATIONS_LIST's
 * createWebFragment with no encounter or parameters.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * Shows the current patient's medications page.
 */
public class MedicationsActivity extends ComponentActivity {

    @Override
    protected Fragment createFragment() {
        return SpringboardFeature.MEDICATIONS_LIST.createWebFragment();
    }
}
