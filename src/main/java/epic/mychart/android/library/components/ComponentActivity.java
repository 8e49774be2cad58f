package epic.mychart.android.library.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;

/**
 * Hosts one component fragment, named with its arguments in the intent, and serves as its
 * IComponentHost. Extras other than the fragment's stay in the intent for the fragment to read.
 */
public class ComponentActivity extends AppCompatActivity implements IComponentHost {
    private static final String EXTRA_FRAGMENT_CLASS = "epic.mychart.android.library.components.ComponentActivity.FRAGMENT_CLASS";
    private static final String EXTRA_FRAGMENT_ARGUMENTS = "epic.mychart.android.library.components.ComponentActivity.FRAGMENT_ARGUMENTS";

    public static Intent createIntent(Context context, Fragment fragment) {
        return new Intent(context, ComponentActivity.class)
                .putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName())
                .putExtra(EXTRA_FRAGMENT_ARGUMENTS, fragment.getArguments());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            }
        }
    }

    /**
     * The fragment the intent names; a subclass that is started without one makes its own.
     */
    protected Fragment createFragment() {
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (fragmentClass == null) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS));
        return fragment;
    }

    /**
     * A recoverable error is told in a toast; any other in an alert.
     */
    @Override
    public boolean handleWebServiceError(WebServiceFailedException wse) {
        if (!isRecoverableError(wse)) {
            AlertUtil.AlertDialogFragment alert = AlertUtil.createAlertDialog(ContextProvider.getInstance().getOrganizationContext(),
                    getString(R.string.wp_generic_error_title), getString(R.string.wp_generic_servererror));
            alert.setOkButton(this, null);
            alert.show(getSupportFragmentManager(), null);
        }
        return true;
    }

    /**
     * A network failure can be retried: it is told in a toast.
     */
    @Override
    public boolean isRecoverableError(WebServiceFailedException wse) {
        if (wse != null && wse.getType() == WebServiceExceptionType.NETWORK_ERROR) {
            ToastUtil.makeText(this, R.string.wp_generic_network_error, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Shows the fragment in place of the current one; back returns to it.
     */
    @Override
    public void navigateToFragment(Fragment navigatingTo, NavigationType navigationType) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, navigatingTo)
                .addToBackStack(navigationType.name())
                .commit();
    }

    @Override
    public void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.makeText(this, R.string.wp_generic_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
