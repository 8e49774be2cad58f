/*
 * Signs a user in with a username and password, then either completes the sign-in or sends the
 * user through two-step verification first. Deep links in the launch intent or in later intents go
 * to DeepLinkRegistry. showProgress and showError share the error and progress views: starting a
 * request hides the last error and disables the button until the answer comes back. finishSignIn
 * ends the activity in every case and sets RESULT_OK only when no host main activity was opened.
 */
package epic.mychart.android.library.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkRegistry;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * The library's sign-in screen. It also receives epicmychart: links and hands them to the deep
 * link registry. A user the server asks for two-step verification goes through the Authentication
 * component's screen first. After sign-in it opens the host's main activity, or finishes with
 * RESULT_OK when the host set none.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult uses to recognize the two-step verification result.
     */
    private static final int REQUEST_TWO_FACTOR = 1;

    private EditText usernameView;
    private EditText passwordView;
    private TextView errorView;
    private Button signInButton;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_login_activity);
        usernameView = findViewById(R.id.wp_login_username);
        passwordView = findViewById(R.id.wp_login_password);
        errorView = findViewById(R.id.wp_login_error);
        signInButton = findViewById(R.id.wp_login_button);
        progressView = findViewById(R.id.wp_login_progress);
        // The username field accepts only what CharacterSetInputFilter lets through.
        usernameView.setFilters(new InputFilter[]{new CharacterSetInputFilter(this)});
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        // Runs on every onCreate, so the launch link is passed on again when the activity is
        // recreated.
        DeepLinkRegistry.receiveDeepLink(getIntent().getData());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this instance already exists, later links arrive here instead of through onCreate.
        DeepLinkRegistry.receiveDeepLink(intent.getData());
    }

    private void signIn() {
        // Only the username is trimmed; the password is taken exactly as typed.
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Empty input is rejected before any request is made.
        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            showError(R.string.wp_login_error_empty);
            return;
        }
        // Disabling the button prevents a second tap from starting another request while one is
        // pending.
        showProgress(true);
        AuthenticationUtil.signIn(username, password, new OnWebServiceCompleteListener<AuthenticateResponse>() {
            @Override
            public void onComplete(AuthenticateResponse response) {
                showProgress(false);
                // The sign-in is not finished here; the verification screen's result decides it in
                // onActivityResult.
                if (response.isTwoFactorRequired()) {
                    IAuthenticationComponentAPI authentication = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                    // The verification result comes back to onActivityResult under
                    // REQUEST_TWO_FACTOR.
                    startActivityForResult(authentication.getTwoFactorAuthenticationIntent(LoginActivity.this, SessionState.getPatientContext(), response.getDeliveryMethods(), true), REQUEST_TWO_FACTOR);
                } else {
                    finishSignIn();
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException e) {
                showProgress(false);
                // UNAUTHORIZED means wrong credentials; every other failure type shows the server
                // error message.
                showError(e.getType() == WebServiceExceptionType.UNAUTHORIZED ? R.string.wp_login_error_invalid : R.string.wp_login_error_server);
            }
        });
    }

    /**
     * The two-step verification completes the sign-in when it passes; otherwise the sign-in ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TWO_FACTOR && resultCode == RESULT_OK) {
            // The session is marked verified before finishSignIn, so it is already verified when
            // the host's main activity opens.
            SessionState.setVerified();
            finishSignIn();
        } else if (requestCode == REQUEST_TWO_FACTOR) {
            // A cancelled or failed verification signs the user out and leaves them on this
            // screen.
            AuthenticationUtil.signOut();
        }
    }

    private void finishSignIn() {
        boolean mainActivityOpened = false;
        try {
            mainActivityOpened = MyChartManager.getMyChartManager().openMainActivity(this);
        } catch (Exception e) {
            // Without an initialized library there is no host main activity to open.
        }
        // If the host opened its main activity, no result is set; otherwise whoever started this
        // screen receives RESULT_OK.
        if (!mainActivityOpened) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showProgress(boolean inProgress) {
        progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        signInButton.setEnabled(!inProgress);
        // Only the start of a request hides the error; when it stops, any new error is left to
        // showError.
        if (inProgress) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showError(@StringRes int message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        // The message is also announced to accessibility services, because a visible change alone
        // may not be read out.
        AccessibilityUtil.announceResource(this, message);
    }
}
