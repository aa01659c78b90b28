/*
 * Two chained asynchronous requests make up one revocation. The first resolves the typed code to a
 * numeric document id, and only its accepted reply starts the second, which posts the reason as a
 * one-entry JSON object. The revoke button stays disabled from the first request until showResult
 * runs. Every ending of the chain calls showResult, whether the server answered, refused or could
 * not be reached.
 */
package com.renmebex.verify.internal.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.models.GenericResponse;
import com.renmebex.verify.internal.utils.SessionManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Revokes a document: looks the typed code up with checkRevocation, then revokes it by the id the
 * server returned, with the typed reason. The server's message is shown either way.
 */
public class RevokeDocumentActivity extends AppCompatActivity {

    private SessionManager    sessionManager;
    private TextInputEditText etDocCode;
    private TextInputEditText etReason;
    private MaterialButton    btnRevoke;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revoke_document);

        sessionManager = new SessionManager(this);
        etDocCode = findViewById(R.id.etDocCode);
        etReason  = findViewById(R.id.etReason);
        btnRevoke = findViewById(R.id.btnRevoke);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        btnRevoke.setOnClickListener(v -> revoke());
    }

    private void revoke() {
        String code   = etDocCode.getText() == null ? "" : etDocCode.getText().toString().trim();
        String reason = etReason.getText() == null ? "" : etReason.getText().toString().trim();
        // Both fields are required after trimming, so a reason made only of spaces counts as empty
        // and nothing is sent.
        if (code.isEmpty() || reason.isEmpty()) {
            Toast.makeText(this, "Enter the document code and a reason", Toast.LENGTH_SHORT).show();
            return;
        }
        // Re-enabled only in showResult, so a tap cannot start a second lookup while this one is
        // in flight.
        btnRevoke.setEnabled(false);

        ApiClient.getService().checkRevocation(sessionManager.getBearerToken(), code)
                .enqueue(new Callback<GenericResponse>() {
            @Override public void onResponse(Call<GenericResponse> call, Response<GenericResponse> resp) {
                GenericResponse body = resp.body();
                // The lookup reply is acted on only when it is HTTP-successful, flags success and
                // has data. For example, an id written as 42 in the JSON arrives as 42.0, and
                // intValue gives 42.
                if (resp.isSuccessful() && body != null && body.success && body.data != null) {
                    // Gson reads numbers in the untyped data map as Double.
                    sendRevocation(((Number) body.data.get("id")).intValue(), reason);
                } else {
                    // Retrofit leaves body() null for a non-2xx reply, so such replies show only
                    // the status code, e.g. "Server error: 404". The server's own message appears
                    // only for a 2xx reply that did not pass the check above.
                    showResult(body != null ? body.message : "Server error: " + resp.code());
                }
            }
            @Override public void onFailure(Call<GenericResponse> call, Throwable t) {
                showResult("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * The reply is shown as given. On a 2xx that is the server's message, whether or not it
     * reports success.
     */
    private void sendRevocation(int documentId, String reason) {
        Map<String, String> body = new HashMap<>();
        body.put("reason", reason);
        ApiClient.getService().revokeDocument(sessionManager.getBearerToken(), documentId, body)
                .enqueue(new Callback<GenericResponse>() {
            @Override public void onResponse(Call<GenericResponse> call, Response<GenericResponse> resp) {
                GenericResponse res = resp.body();
                showResult(res != null ? res.message : "Server error: " + resp.code());
            }
            @Override public void onFailure(Call<GenericResponse> call, Throwable t) {
                showResult("Network error: " + t.getMessage());
            }
        });
    }

    /**
     * Every callback of both requests ends here, directly or through sendRevocation, so the button
     * comes back once the chain stops.
     */
    private void showResult(String message) {
        btnRevoke.setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
