/*
 * Entry screen: if SessionManager already holds a session, it goes straight to the dashboard
 * without inflating a layout. Otherwise it posts the typed username and password to the login
 * endpoint. A reply counts as a sign-in only when it is HTTP-successful, flags success and carries
 * data with a user. In that case the token and user fields are saved and the dashboard opens. Any
 * other reply, or a network failure, re-enables the form and shows a toast.
 */
package com.renmebex.verify.internal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.models.LoginRequest;
import com.renmebex.verify.internal.models.LoginResponse;
import com.renmebex.verify.internal.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: signs the staff member in and opens the dashboard. A stored session skips the
 * form.
 */
public class LoginActivity extends AppCompatActivity {

    private SessionManager    sessionManager;
    private TextInputEditText etUsername;
    private TextInputEditText etPassword;
    private MaterialButton    btnLogin;
    private ProgressBar       progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        if (sessionManager.isLoggedIn()) {
            openDashboard();
            // The early return skips setContentView, so the view fields stay null. Nothing reads
            // them, because no listener is set and the activity is already finishing.
            return;
        }
        setContentView(R.layout.activity_login);

        etUsername  = findViewById(R.id.etUsername);
        etPassword  = findViewById(R.id.etPassword);
        btnLogin    = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);

        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        // The username is trimmed but the password is sent exactly as typed, so leading or
        // trailing spaces in a password are kept. An empty field becomes an empty string rather
        // than null, and the server decides whether it is accepted.
        String username = etUsername.getText() == null ? "" : etUsername.getText().toString().trim();
        String password = etPassword.getText() == null ? "" : etPassword.getText().toString();
        // Disabling the button while busy keeps a second tap from sending another request before
        // the first one answers.
        setBusy(true);

        ApiClient.getService().login(new LoginRequest(username, password))
                .enqueue(new Callback<LoginResponse>() {
            @Override public void onResponse(Call<LoginResponse> call, Response<LoginResponse> resp) {
                LoginResponse body = resp.body();
                if (resp.isSuccessful() && body != null && body.success
                        && body.data != null && body.data.user != null) {
                    LoginResponse.User user = body.data.user;
                    sessionManager.saveLoginSession(body.data.token, user.id, user.username,
                            user.full_name, user.email, user.role);
                    openDashboard();
                } else {
                    setBusy(false);
                    Toast.makeText(LoginActivity.this, R.string.error_login, Toast.LENGTH_SHORT).show();
                }
            }
            @Override public void onFailure(Call<LoginResponse> call, Throwable t) {
                setBusy(false);
                Toast.makeText(LoginActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called with true before each request and with false on every failing path. The success path
     * leaves the form busy, because openDashboard finishes this activity.
     */
    private void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        btnLogin.setEnabled(!busy);
        btnLogin.setText(busy ? R.string.logging_in : R.string.login_button);
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
