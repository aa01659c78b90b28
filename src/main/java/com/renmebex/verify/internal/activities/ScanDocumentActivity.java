/*
 * Takes a document reference from the camera (QR codes only) or from a typed field, and sends it
 * to one of two verification endpoints with the session's bearer token. The scan callback, the
 * manual button and the request callbacks share the isProcessing flag so that one request runs at
 * a time. onResume clears the flag and resets the status line. A 2xx reply with a body is
 * flattened into intent extras for DocumentResultActivity, with the semesters carried as one JSON
 * string.
 */
package com.renmebex.verify.internal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.models.VerifyResponse;
import com.renmebex.verify.internal.utils.SessionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verifies a document from a scanned QR code (verifyQR) or a typed document code (verifyByCode)
 * and opens DocumentResultActivity with the reply.
 */
public class ScanDocumentActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeScanner;
    private SessionManager       sessionManager;
    private TextView             tvScanStatus;
    private TextInputEditText    etManualCode;
    /**
     * Set before each request and cleared when it fails and in onResume. While it is set, decoded
     * frames are dropped, also those decoded after the result screen opens.
     */
    private boolean              isProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_document);

        sessionManager = new SessionManager(this);
        barcodeScanner = findViewById(R.id.barcodeScanner);
        tvScanStatus   = findViewById(R.id.tvScanStatus);
        etManualCode   = findViewById(R.id.etManualCode);
        MaterialButton btnVerifyManual = findViewById(R.id.btnVerifyManual);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Limiting the decoder to QR_CODE keeps other barcode formats in view from starting a
        // request.
        barcodeScanner.getBarcodeView()
                .setDecoderFactory(new DefaultDecoderFactory(Arrays.asList(BarcodeFormat.QR_CODE)));
        barcodeScanner.setStatusText("Point camera at document QR");
        // Called for each decoded frame while the camera runs, so the same code arrives again and
        // again while it stays in view. The isProcessing check turns that stream into a single
        // request.
        barcodeScanner.decodeContinuous(result -> {
            if (result.getText() == null || isProcessing) return;
            isProcessing = true;
            tvScanStatus.setText("Verifying document...");
            // Scanned text is trimmed before sending, so whitespace around the QR payload does not
            // reach the server.
            verify(true, result.getText().trim());
        });

        btnVerifyManual.setOnClickListener(v -> {
            String code = etManualCode.getText() == null ? "" : etManualCode.getText().toString().trim();
            if (code.isEmpty()) {
                Toast.makeText(this, "Enter document code", Toast.LENGTH_SHORT).show();
                return;
            }
            // The manual path sets the flag too, so a QR decoded while a typed code is being
            // checked is dropped.
            isProcessing = true;
            tvScanStatus.setText("Verifying document...");
            verify(false, code);
        });

        // Enter in the code field acts like the button. Matching ACTION_UP alone means one press
        // gives one click instead of one for down and one for up. Returning true consumes the key.
        etManualCode.setOnKeyListener((v, code, event) -> {
            if (code == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                btnVerifyManual.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * A scanned QR goes as qr_data to verify/qr, a typed code as code to verify/document.
     */
    private void verify(boolean scanned, String value) {
        Map<String, String> body = new HashMap<>();
        body.put(scanned ? "qr_data" : "code", value);
        String bearer = sessionManager.getBearerToken();
        Call<VerifyResponse> call = scanned
                ? ApiClient.getService().verifyQR(bearer, body)
                : ApiClient.getService().verifyByCode(bearer, body);

        call.enqueue(new Callback<VerifyResponse>() {
            @Override public void onResponse(Call<VerifyResponse> call, Response<VerifyResponse> resp) {
                // Any 2xx with a parsed body opens the result screen, including a reply whose
                // verdict is not authentic. The verdict is shown there, not judged here.
                if (resp.isSuccessful() && resp.body() != null) {
                    openDocumentResult(resp.body());
                } else {
                    tvScanStatus.setText("Verification failed - try again");
                    Toast.makeText(ScanDocumentActivity.this,
                            "Server error: " + resp.code(), Toast.LENGTH_SHORT).show();
                    // Cleared only after the status and toast are set. A code still in front of
                    // the camera is therefore retried by its next decoded frame.
                    isProcessing = false;
                }
            }
            @Override public void onFailure(Call<VerifyResponse> call, Throwable t) {
                tvScanStatus.setText("Network error");
                Toast.makeText(ScanDocumentActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                isProcessing = false;
            }
        });
    }

    private void openDocumentResult(VerifyResponse resp) {
        Intent intent = new Intent(this, DocumentResultActivity.class);
        // The message is put even when data is null, so an answer without data still carries the
        // server's text.
        intent.putExtra("message", resp.message);

        VerifyResponse.Data data = resp.data;
        if (data != null) {
            intent.putExtra("is_authentic", data.is_authentic);
            intent.putExtra("result",       data.verification_result);
            if (data.document != null) {
                intent.putExtra("doc_type",          data.document.type);
                intent.putExtra("doc_type_code",     data.document.type_code);
                intent.putExtra("doc_issue_date",    data.document.issue_date);
                intent.putExtra("doc_status",        data.document.status);
                intent.putExtra("revocation_reason", data.document.revocation_reason);
            }
            if (data.student != null) {
                intent.putExtra("student_name",    data.student.full_name);
                intent.putExtra("student_reg",     data.student.registration_number);
                intent.putExtra("student_program", data.student.program_name);
                intent.putExtra("student_faculty", data.student.faculty_name);
                intent.putExtra("student_year",    data.student.year_of_study);
                intent.putExtra("student_photo",   data.student.photo_url);
            }
            // The three academic kinds are tried in this order, and only the first one present is
            // used. A transcript passes null for classification. With none present, no academic
            // extras are put.
            if (data.transcript != null) {
                VerifyResponse.Transcript t = data.transcript;
                putAcademic(intent, t.cgpa, null, t.transcript_number, t.total_credits, t.semesters);
            } else if (data.certificate != null) {
                VerifyResponse.Certificate c = data.certificate;
                putAcademic(intent, c.cgpa, c.classification, c.transcript_number, c.total_credits, c.semesters);
            } else if (data.testimonial != null) {
                VerifyResponse.Testimonial t = data.testimonial;
                putAcademic(intent, t.cgpa, t.classification, t.transcript_number, t.total_credits, t.semesters);
            }
        }
        startActivity(intent);
    }

    /**
     * cgpa and totalCredits are primitives, so they are always put, and Gson leaves them at 0 when
     * the JSON lacks them. Classification and transcript number may be null. Semesters go as a
     * Gson JSON string under semesters_json, and that extra is left out when the list is null.
     */
    private void putAcademic(Intent intent, double cgpa, String classification, String transcriptNumber,
                             int totalCredits, List<VerifyResponse.Semester> semesters) {
        intent.putExtra("cgpa",              cgpa);
        intent.putExtra("classification",    classification);
        intent.putExtra("transcript_number", transcriptNumber);
        intent.putExtra("total_credits",     totalCredits);
        if (semesters != null) intent.putExtra("semesters_json", new Gson().toJson(semesters));
    }

    /**
     * Returning from the result screen restarts the camera, clears isProcessing and resets the
     * status text, which re-arms scanning.
     */
    @Override public void onResume()  { super.onResume();  barcodeScanner.resume();  isProcessing = false; tvScanStatus.setText("Point camera at document QR"); }
    /**
     * Pausing the camera while another screen is on top stops decoding, which ends the window in
     * which frames are dropped.
     */
    @Override public void onPause()   { super.onPause();   barcodeScanner.pause(); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the scanner view first claim on key presses, since it uses the volume keys for the
        // torch, and otherwise falls back to normal handling.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
