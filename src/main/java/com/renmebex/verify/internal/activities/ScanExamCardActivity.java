/*
 * Reads a student exam card, either from a camera QR scan or a typed registration number, and asks
 * the server whether the student may sit the exam. Decoded QR text goes through processQR, which
 * sorts it into a unique code, a card number or a registration number. checkEligibility then posts
 * that value with the session bearer token. On a successful reply, openExamResult copies the reply
 * into extras for ExamResultActivity. The isProcessing flag is shared by the camera callback, the
 * manual button and the request callbacks so that only one check runs at a time, and onResume
 * clears it and restarts the camera.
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
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.models.ExamCheckResponse;
import com.renmebex.verify.internal.utils.AesHelper;
import com.renmebex.verify.internal.utils.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanExamCardActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeScanner;
    private SessionManager       sessionManager;
    private TextView             tvScanStatus;
    private TextInputEditText    etRegNumber;
    /**
     * Set before each check request and cleared when the request fails and in onResume. While it
     * is set, decoded frames are dropped.
     */
    private boolean              isProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_exam_card);

        sessionManager = new SessionManager(this);
        barcodeScanner = findViewById(R.id.barcodeScanner);
        tvScanStatus   = findViewById(R.id.tvScanStatus);
        etRegNumber    = findViewById(R.id.etRegNumber);
        MaterialButton btnCheckManual = findViewById(R.id.btnCheckManual);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // ── Camera setup ──────────────────────────────────────────
        // Restrict decoder to QR only.
        Collection<BarcodeFormat> formats =
                Arrays.asList(BarcodeFormat.QR_CODE);
        // Limiting the decoder to QR codes means other barcode types seen by the camera never
        // reach the callback below.
        barcodeScanner.getBarcodeView()
                .setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeScanner.setStatusText("Point camera at student exam card QR");
        // decodeContinuous fires for every decoded frame, not just the first, so the guard inside
        // the callback is what stops one card from starting many requests.
        barcodeScanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Frames that arrive while a check is in flight are dropped, and the flag is set
                // before processQR so later frames from the same card see it.
                if (result.getText() == null || isProcessing) return;
                isProcessing = true;
                tvScanStatus.setText("Checking eligibility...");
                processQR(result.getText());
            }
        });

        // ── Manual check by registration number ──────────────────
        btnCheckManual.setOnClickListener(v -> {
            // A null from getText is treated as empty, and surrounding spaces are trimmed before
            // the empty check, so input of only spaces is rejected too.
            String reg = etRegNumber.getText() == null ? "" : etRegNumber.getText().toString().trim();
            if (reg.isEmpty()) {
                Toast.makeText(this, "Enter registration number", Toast.LENGTH_SHORT).show();
                return;
            }
            // Setting the flag here also stops camera frames from starting a second check while
            // the typed one is pending.
            isProcessing = true;
            tvScanStatus.setText("Checking eligibility...");
            // Typed input is always sent as a registration number and is never parsed like QR
            // text.
            checkEligibility(null, null, reg);
        });

        // Enter is acted on only on ACTION_UP, so one key press, which produces both a down and an
        // up event, submits only once.
        etRegNumber.setOnKeyListener((v, code, event) -> {
            if (code == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                btnCheckManual.performClick();
                return true;
            }
            return false;
        });
    }

    // ── QR processing ────────────────────────────────────────────
    private void processQR(String qrData) {
        String raw = qrData == null ? "" : qrData.trim();

        // Encrypted payload?
        if (AesHelper.looksEncrypted(raw)) {
            String decrypted = AesHelper.decrypt(raw);
            if (decrypted != null && decrypted.toUpperCase().startsWith("KU-")) {
                // Decrypted to unique code
                checkEligibility(decrypted.trim().toUpperCase(), null, null);
                return;
            }
            // Fallback: send as-is as a registration number
            checkEligibility(null, null, raw);
            return;
        }

        // URL payloads
        if (raw.contains("unique_code=")) {
            checkEligibility(getQueryValue(raw, "unique_code"), null, null);

        } else if (raw.contains("verification_code=")) {
            checkEligibility(getQueryValue(raw, "verification_code"), null, null);

        } else if (raw.contains("code=")) {
            checkEligibility(getQueryValue(raw, "code"), null, null);

        } else if (raw.contains("card_number=")) {
            checkEligibility(null, getQueryValue(raw, "card_number"), null);

        } else if (raw.contains("card=")) {
            checkEligibility(null, getQueryValue(raw, "card"), null);

        } else if (raw.toUpperCase().startsWith("KU-")) {
            // Plain unique code
            checkEligibility(raw.toUpperCase(), null, null);

        } else if (raw.toUpperCase().startsWith("EC-")) {
            // Exam card number without URL wrapper
            checkEligibility(null, raw.toUpperCase(), null);

        } else {
            // Reg number fallback
            checkEligibility(null, null, raw);
        }
    }

    /**
     * Takes the text after the first key= up to the next &, then URL-decodes, trims and uppercases
     * it. For "…?code=ku-9%2Fa&t=1", splitting on "code=" gives "ku-9%2Fa&t=1", cutting at & gives
     * "ku-9%2Fa", and decoding gives "KU-9/A". The method returns null if the key is absent or
     * anything throws.
     */
    private String getQueryValue(String url, String key) {
        try {
            String[] parts = url.split(key + "=");
            if (parts.length < 2) return null;
            String val = parts[1].split("&")[0];
            return decode(val).trim().toUpperCase();
        } catch (Exception e) { return null; }
    }

    /**
     * scan_text always holds the first non-null of the three arguments, or an empty string if all
     * three are null, and each non-empty argument is also sent under its own key. For example,
     * (null, "EC-44", null) gives scan_text=EC-44 and card_number=EC-44, while a null from
     * getQueryValue leaves only an empty scan_text.
     */
    private void checkEligibility(String uniqueCode, String cardNumber, String reg) {
        Map<String, String> body = new HashMap<>();

        // Priority: unique code first, then card, then reg.
        String queryText = uniqueCode != null ? uniqueCode
                         : cardNumber != null ? cardNumber
                         : reg != null ? reg
                         : "";
        body.put("scan_text", queryText);

        if (uniqueCode != null && !uniqueCode.isEmpty()) body.put("unique_code",  uniqueCode);
        if (cardNumber != null && !cardNumber.isEmpty()) body.put("card_number",  cardNumber);
        if (reg != null && !reg.isEmpty())               body.put("reg_number",   reg);

        // The call is asynchronous and its result arrives in the callbacks below. On either
        // failure path they clear the flag, so the next frame or tap can retry.
        ApiClient.getService()
                .checkExam(sessionManager.getBearerToken(), body)
                .enqueue(new Callback<ExamCheckResponse>() {
            @Override public void onResponse(Call<ExamCheckResponse> call, Response<ExamCheckResponse> resp) {
                // Only a successful response with a body moves on. The processing flag stays set
                // on this path until onResume, when the user comes back from the result.
                if (resp.isSuccessful() && resp.body() != null) {
                    openExamResult(resp.body());
                } else {
                    tvScanStatus.setText("Check failed - try again");
                    Toast.makeText(ScanExamCardActivity.this,
                            "Server error: " + resp.code(), Toast.LENGTH_SHORT).show();
                    isProcessing = false;
                }
            }
            // Transport failures such as having no connection arrive here, while HTTP error codes
            // arrive in onResponse.
            @Override public void onFailure(Call<ExamCheckResponse> call, Throwable t) {
                tvScanStatus.setText("Network error");
                Toast.makeText(ScanExamCardActivity.this,
                        "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                isProcessing = false;
            }
        });
    }

    /**
     * Copies the reply fields into extras under the keys ExamResultActivity reads. The student and
     * exam extras are added only when those parts of the reply are present, so otherwise those
     * keys are absent.
     */
    private void openExamResult(ExamCheckResponse resp) {
        Intent intent = new Intent(this, ExamResultActivity.class);
        intent.putExtra("eligible",  resp.eligible);
        intent.putExtra("alert",     resp.alert);
        intent.putExtra("message",   resp.message);
        intent.putExtra("scan_type", resp.scan_type);

        if (resp.student != null) {
            intent.putExtra("student_name",    resp.student.name);
            intent.putExtra("student_reg",     resp.student.reg);
            intent.putExtra("student_program", resp.student.program);
            intent.putExtra("student_faculty", resp.student.faculty);
            intent.putExtra("student_gender",  resp.student.gender);
            intent.putExtra("student_year",    resp.student.year);
            intent.putExtra("student_photo",   resp.student.photo);
        }
        if (resp.exam != null) {
            intent.putExtra("course_code",    resp.exam.course_code);
            intent.putExtra("course_name",    resp.exam.course_name);
            intent.putExtra("venue",          resp.exam.venue);
            intent.putExtra("start_time",     resp.exam.start_time);
            intent.putExtra("end_time",       resp.exam.end_time);
            // ExamResultActivity reads duration as an int; the model carries it as a string.
            intent.putExtra("duration",       resp.exam.duration_minutes == null ? 0
                    : Integer.parseInt(resp.exam.duration_minutes.trim()));
            intent.putExtra("credit_units",   resp.exam.credit_units);
        }
        // The flag stays set until onResume, so frames decoded before onPause stops the camera
        // are dropped; scanning picks up again when the user comes back.
        startActivity(intent);
    }

    /**
     * If UTF-8 is reported as unsupported, the input is returned unchanged. Otherwise %XX escapes
     * are decoded and plus signs become spaces, following form URL encoding.
     */
    private String decode(String v) {
        try { return URLDecoder.decode(v, "UTF-8"); }
        catch (UnsupportedEncodingException e) { return v; }
    }

    /**
     * Resuming the camera and clearing the flag together re-arm scanning after any pause,
     * including the return from the result screen.
     */
    @Override public void onResume()  { super.onResume();  barcodeScanner.resume();  isProcessing = false; tvScanStatus.setText("Point camera at exam card QR"); }
    /**
     * Stops the camera preview and decoding while the activity is not in front.
     */
    @Override public void onPause()   { super.onPause();   barcodeScanner.pause(); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key event, and only keys it does not
        // consume fall through to the default handling.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
