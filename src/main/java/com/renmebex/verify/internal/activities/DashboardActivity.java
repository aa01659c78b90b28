/*
 * Shows the signed-in user's name and role from SessionManager and makes each dashboard card start
 * its screen. It also wires a button that opens the app download link with ACTION_VIEW, and
 * sign-out. Sign-out posts the logout call with the stored bearer token. On either callback it
 * clears the stored session and restarts at LoginActivity in a fresh task.
 */
package com.renmebex.verify.internal.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.models.GenericResponse;
import com.renmebex.verify.internal.utils.Constants;
import com.renmebex.verify.internal.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen after sign-in: the user's name and role, one card per screen, the app download and
 * sign-out.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any view reads it. Every later step reads the name, role and
     * token through it.
     */
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        sessionManager = new SessionManager(this);

        ((TextView) findViewById(R.id.tvWelcome)).setText(sessionManager.getFullName());
        ((TextView) findViewById(R.id.tvRole)).setText(sessionManager.getRole().toUpperCase());

        // Each card starts its screen on top of the dashboard, which stays in the back stack, so
        // Back from any of those screens returns here.
        open(R.id.cardScanDocument, ScanDocumentActivity.class);
        open(R.id.cardScanExam,     ScanExamCardActivity.class);
        open(R.id.cardRequests,     VerificationRequestsActivity.class);
        open(R.id.cardRevoke,       RevokeDocumentActivity.class);
        open(R.id.cardScanHistory,  ScanHistoryActivity.class);
        open(R.id.cardExam,         ExamMonitorActivity.class);
        open(R.id.cardApprovals,    ExternalApprovalsActivity.class);
        open(R.id.cardProfile,      ProfileActivity.class);

        findViewById(R.id.btnDownloadApk).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APK_DOWNLOAD_URL))));
        findViewById(R.id.btnLogout).setOnClickListener(v -> logout());
    }

    private void open(int cardId, Class<?> screen) {
        findViewById(cardId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    /**
     * Tells the server first; the local session is cleared whatever it answers.
     */
    private void logout() {
        // The request is asynchronous, so the click returns at once. ApiClient posts callbacks to
        // the main thread, which is why endSession may start an activity from inside them.
        ApiClient.getService().logout(sessionManager.getBearerToken())
                .enqueue(new Callback<GenericResponse>() {
            @Override public void onResponse(Call<GenericResponse> call, Response<GenericResponse> resp) { endSession(); }
            @Override public void onFailure(Call<GenericResponse> call, Throwable t) { endSession(); }
        });
    }

    private void endSession() {
        // Cleared before LoginActivity starts, because LoginActivity skips its form and returns to
        // the dashboard while SessionManager.isLoggedIn() holds.
        sessionManager.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the dashboard and every screen opened from it,
        // so Back from the login form cannot reach a screen of the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
