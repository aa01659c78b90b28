/*
 * Shows one request's details, taken entirely from intent extras, and lets staff send a valid or
 * invalid decision with an optional note. onCreate fills the text views and reveals the flag card
 * when a reason is given. Both buttons call respond, which posts the decision for the stored
 * request id and closes the screen only when the server answers with a 2xx status.
 */
package com.renmebex.verify.internal.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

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

public class RequestDetailActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private int requestId;
    private TextInputEditText etStaffNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail);
        sessionManager = new SessionManager(this);

        // A missing extra leaves the id at 0, which respond sends unchanged.
        requestId = getIntent().getIntExtra("request_id", 0);
        String orgName = getIntent().getStringExtra("org_name");
        String docCode = getIntent().getStringExtra("document_code");
        String purpose = getIntent().getStringExtra("purpose");
        String flagReason = getIntent().getStringExtra("flag_reason");
        String submittedAt = getIntent().getStringExtra("submitted_at");

        TextView tvOrgName = findViewById(R.id.tvOrgName);
        TextView tvDocCode = findViewById(R.id.tvDocCode);
        TextView tvPurpose = findViewById(R.id.tvPurpose);
        TextView tvSubmittedAt = findViewById(R.id.tvSubmittedAt);
        TextView tvFlagReason = findViewById(R.id.tvFlagReason);
        CardView cardFlag = findViewById(R.id.cardFlag);
        etStaffNote = findViewById(R.id.etStaffNote);
        MaterialButton btnApprove = findViewById(R.id.btnApprove);
        MaterialButton btnReject = findViewById(R.id.btnReject);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        tvOrgName.setText(orgName != null ? orgName : "-");
        tvDocCode.setText(docCode != null ? docCode : "-");
        tvPurpose.setText(purpose != null ? purpose : "-");
        tvSubmittedAt.setText(submittedAt != null ? submittedAt : "-");

        // The flag card is only ever made visible here, never hidden, so with no reason it keeps
        // whatever visibility the layout gives it.
        if (flagReason != null && !flagReason.isEmpty()) {
            cardFlag.setVisibility(View.VISIBLE);
            tvFlagReason.setText(flagReason);
        }

        // Approve and reject map to the decision values "valid" and "invalid" sent in the request
        // body.
        btnApprove.setOnClickListener(v -> respond("valid"));
        btnReject.setOnClickListener(v -> respond("invalid"));
    }

    private void respond(String decision) {
        // The note is trimmed, so a note of only spaces counts as empty and is replaced by a
        // default: "Approved by staff" for valid and "Rejected by staff" otherwise.
        String note = etStaffNote.getText().toString().trim();
        Map<String, String> body = new HashMap<>();
        body.put("decision", decision);
        body.put("note", note.isEmpty() ? (decision.equals("valid") ? "Approved by staff" : "Rejected by staff") : note);

        ApiClient.getService().respondToRequest(sessionManager.getBearerToken(), requestId, body)
                .enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(RequestDetailActivity.this,
                                    decision.equals("valid") ? "✅ Request approved" : "❌ Request rejected",
                                    Toast.LENGTH_SHORT).show();
                            // Because the screen closes only on success, it stays open after a
                            // failed reply with the typed note still in place.
                            finish();
                        } else {
                            Toast.makeText(RequestDetailActivity.this, "Failed to respond", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        // Network failures also keep the screen open, and the error detail is not
                        // shown.
                        Toast.makeText(RequestDetailActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
