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
import epic.mychart.android.library.utilities.AuthenticationUtil;

/**
 * The library's sign-in screen. It also receives epicmychart: links and hands them to the deep
 * link registry. After sign-in it opens the host's main activity, or finishes with RESULT_OK
 * when the host set none.
 */
public class LoginActivity extends AppCompatActivity {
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
        usernameView.setFilters(new InputFilter[]{new CharacterSetInputFilter(this)});
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        DeepLinkRegistry.receiveDeepLink(getIntent().getData());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLinkRegistry.receiveDeepLink(intent.getData());
    }

    private void signIn() {
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            showError(R.string.wp_login_error_empty);
            return;
        }
        showProgress(true);
        AuthenticationUtil.signIn(username, password, new OnWebServiceCompleteListener<AuthenticateResponse>() {
            @Override
            public void onComplete(AuthenticateResponse response) {
                showProgress(false);
                if (response.isTwoFactorRequired()) {
                    AuthenticationUtil.signOut();
                    showError(R.string.wp_login_error_server);
                } else {
                    finishSignIn();
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException e) {
                showProgress(false);
                showError(e.getType() == WebServiceExceptionType.UNAUTHORIZED ? R.string.wp_login_error_invalid : R.string.wp_login_error_server);
            }
        });
    }

    private void finishSignIn() {
        boolean mainActivityOpened = false;
        try {
            mainActivityOpened = MyChartManager.getMyChartManager().openMainActivity(this);
        } catch (Exception e) {
            // Without an initialized library there is no host main activity to open.
        }
        if (!mainActivityOpened) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showProgress(boolean inProgress) {
        progressView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
        signInButton.setEnabled(!inProgress);
        if (inProgress) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void showError(@StringRes int message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        AccessibilityUtil.announceResource(this, message);
    }
}
