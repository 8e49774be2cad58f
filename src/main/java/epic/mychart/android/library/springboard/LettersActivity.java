/*
 * ComponentActivity hosts the fragment, which comes from SpringboardFeature.LETTERS's
 * createWebFragment with no encounter or parameters.
 */
package epic.mychart.android.library.springboard;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * Shows the current patient's letters page.
 */
public class LettersActivity extends ComponentActivity {

    @Override
    protected Fragment createFragment() {
        return SpringboardFeature.LETTERS.createWebFragment();
    }
}
