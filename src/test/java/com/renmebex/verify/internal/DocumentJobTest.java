/*
 * Drives the document-verification screen from its dashboard card against the StubTestBase stub,
 * and checks what DocumentResultActivity shows for typed and scanned codes. ListJobsTest reuses
 * openScanner and verifyTyped to create scan history. Each test follows the order: sign in, open
 * the scanner, type or scan, then read the result activity that was started.
 */
package com.renmebex.verify.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renmebex.verify.internal.activities.DashboardActivity;
import com.renmebex.verify.internal.activities.DocumentResultActivity;
import com.renmebex.verify.internal.activities.ScanDocumentActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DocumentJobTest extends StubTestBase {

    /**
     * Clicks the scan-document card on the given dashboard. It returns a controller rather than
     * the activity, so tests can pause and resume the scanner.
     */
    static ActivityController<ScanDocumentActivity> openScanner(DashboardActivity dashboard) {
        return opened(dashboard, R.id.cardScanDocument, ScanDocumentActivity.class);
    }

    /**
     * Fills the manual field and clicks the verify button, the same route a user takes. It returns
     * the result screen that resultOf yields for this scanner.
     */
    static DocumentResultActivity verifyTyped(ActivityController<ScanDocumentActivity> scanner, String code) {
        type(scanner.get(), R.id.etManualCode, code);
        scanner.get().findViewById(R.id.btnVerifyManual).performClick();
        return resultOf(scanner, DocumentResultActivity.class);
    }

    @Test
    public void typedTranscriptCodeShowsAuthenticWithSummaryAndSemesters() {
        // A transcript code takes the transcript branch of putAcademic, so the CGPA, credits,
        // transcript number and semesters JSON all reach the result screen. These checks pin the
        // formatting it applies, e.g. the CGPA shown out of 5.00 and the credits with their unit.
        DocumentResultActivity result = verifyTyped(openScanner(signIn()), "TRN-2024-0001");
        assertEquals("AUTHENTIC", text(result, R.id.tvResultTitle));
        assertEquals("Amina Nakato", text(result, R.id.tvStudentName));
        assertEquals("2021/BCS/001", text(result, R.id.tvStudentReg));
        assertEquals("Year 3", text(result, R.id.tvYear));
        assertEquals("Academic Transcript", text(result, R.id.tvDocType));
        assertEquals("ACTIVE", text(result, R.id.tvDocStatus));
        assertEquals("4.12 / 5.00", text(result, R.id.tvCgpa));
        assertEquals("Second Class (Upper Division)", text(result, R.id.tvClassification));
        assertEquals("30 credit units", text(result, R.id.tvTotalCredits));
        assertEquals("TR/2024/0001", text(result, R.id.tvTranscriptNumber));
        // Semesters are read as the joined text of every row, so the check does not depend on row
        // layout. The first argument prints that text if the check fails.
        String semesters = allText(result.findViewById(R.id.layoutSemesters));
        assertTrue(semesters, semesters.contains("Semester II - 2021/2022 | GPA: 4.00"));
        assertTrue(semesters, semesters.contains("CSC1201\nB+\nData Structures\nCU: 4    GP: 4.5"));
    }

    @Test
    public void scannedCodesShowRevokedExpiredCertificateAndUnknownVerdicts() throws Exception {
        ActivityController<ScanDocumentActivity> scanner = openScanner(signIn());
        // A scanned QR is sent as qr_data with only trimming, so the whole URL reaches the server.
        // The app does not pull the code out of it.
        scan(scanner.get(), "https://portal.example/verify?code=TST-2022-0009&src=qr");
        DocumentResultActivity result = next(scanner.get(), DocumentResultActivity.class);
        assertEquals("REVOKED", text(result, R.id.tvResultTitle));
        assertEquals("Issued in error", text(result, R.id.tvResultMessage));
        // Until the scanner pauses under the result, the code is still in front of the camera.
        scan(scanner.get(), "https://portal.example/verify?code=TST-2022-0009&src=qr");
        // The repeat frame is dropped because isProcessing stays set after a successful request,
        // so no second result screen starts.
        assertOpensNothing(scanner.get());
        // Running onPause and then onResume clears isProcessing. Without it, every later scan in
        // this test would be ignored.
        scanner.pause().resume();

        scan(scanner.get(), "IDC-2022-0314");
        assertEquals("EXPIRED", text(resultOf(scanner, DocumentResultActivity.class), R.id.tvResultTitle));

        // A certificate without semester results shows the result screen's fallback line instead
        // of rows.
        scan(scanner.get(), "CRT-2023-0042");
        result = resultOf(scanner, DocumentResultActivity.class);
        assertEquals("Second Class (Upper Division)", text(result, R.id.tvClassification));
        assertTrue(allText(result.findViewById(R.id.layoutSemesters))
                .contains("No semester or course-unit results were returned for this document."));

        // An unknown code still gets a 2xx reply with a body, so the result screen opens with the
        // negative verdict and hides the academic summary.
        scan(scanner.get(), "FAKE-0001");
        result = resultOf(scanner, DocumentResultActivity.class);
        assertEquals("NOT AUTHENTIC", text(result, R.id.tvResultTitle));
        assertEquals("No document matches code FAKE-0001", text(result, R.id.tvResultMessage));
        assertEquals(View.GONE, result.findViewById(R.id.layoutAcademicSummary).getVisibility());
    }

    @Test
    public void emptyCodeIsRefusedAndANetworkErrorIsShown() {
        ScanDocumentActivity scanner = openScanner(signIn()).get();
        scanner.findViewById(R.id.btnVerifyManual).performClick();
        assertEquals("Enter document code", ShadowToast.getTextOfLatestToast());

        // Once the stub stops, the request ends in onFailure. The status line reads "Network
        // error" and no activity is started.
        stub.stop();
        type(scanner, R.id.etManualCode, "TRN-2024-0001");
        scanner.findViewById(R.id.btnVerifyManual).performClick();
        // Polls because the failure callback arrives later through the main-thread Handler, not
        // during performClick.
        waitUntil(() -> "Network error".equals(text(scanner, R.id.tvScanStatus)));
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
