/*
 * Passes activity results on to subclasses only while a session is signed in.
 */
package epic.mychart.android.library.fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * Base of the library's fragments: activity results reach onPostLoginActivityResult while the
 * user is still signed in.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives after sign-out is dropped here. Subclasses should therefore
        // override onPostLoginActivityResult, not onActivityResult.
        if (AuthenticationUtil.isLoggedIn()) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing by default. Subclasses override only this hook to receive results.
     */
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
