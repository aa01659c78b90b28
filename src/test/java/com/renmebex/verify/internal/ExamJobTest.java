/*
 * Drives the exam-card scanner from its dashboard card and checks the verdict ExamResultActivity
 * shows. The inputs are typed registration numbers and several scanned payload shapes: a bare card
 * code, portal URLs carrying it in a query parameter, an AES-encrypted payload, and base64 text
 * that does not decrypt. A card admitted once is reported as a duplicate or as seated when seen
 * again, so the order of steps within each test matters.
 */
package com.renmebex.verify.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.renmebex.verify.internal.activities.DashboardActivity;
import com.renmebex.verify.internal.activities.ExamResultActivity;
import com.renmebex.verify.internal.activities.ScanExamCardActivity;
import com.renmebex.verify.internal.utils.AesHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ExamJobTest extends StubTestBase {

    /**
     * Returns the controller rather than the activity, so tests can pause and resume the scanner
     * between scans.
     */
    static ActivityController<ScanExamCardActivity> openScanner(DashboardActivity dashboard) {
        return opened(dashboard, R.id.cardScanExam, ScanExamCardActivity.class);
    }

    /**
     * Types into the registration field and clicks the manual check. ListJobsTest reuses it to
     * record one admitted student for the exam monitor.
     */
    static ExamResultActivity checkTyped(ActivityController<ScanExamCardActivity> scanner, String reg) {
        type(scanner.get(), R.id.etRegNumber, reg);
        scanner.get().findViewById(R.id.btnCheckManual).performClick();
        return resultOf(scanner, ExamResultActivity.class);
    }

    private static ExamResultActivity scanned(ActivityController<ScanExamCardActivity> scanner, String qr) throws Exception {
        scan(scanner.get(), qr);
        return resultOf(scanner, ExamResultActivity.class);
    }

    /** A card payload as the card printer makes it: base64(iv + AES-CBC(code)) with the app's key. */
    private static String encrypted(String code) throws Exception {
        // AES_KEY is private, so reflection reads it. The payload then uses whatever key the app
        // holds without writing that value into the test.
        Field key = AesHelper.class.getDeclaredField("AES_KEY");
        key.setAccessible(true);
        // The IV must be exactly 16 bytes, the AES block size that CBC requires. It is prepended
        // in clear, so the reader can take the first 16 bytes as the IV.
        byte[] iv = "card-iv-16-bytes".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 bytes of the key string serve as the raw AES key, so their count picks
        // AES-128, -192 or -256.
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(((String) key.get(null)).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(code.getBytes(StandardCharsets.UTF_8));
        // For example, the 9-byte code KU-C0FFEE pads to one 16-byte block. The payload is then 16
        // + 16 = 32 bytes, which encodes to 44 base64 characters.
        byte[] payload = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, payload, 0, iv.length);
        System.arraycopy(body, 0, payload, iv.length, body.length);
        return Base64.getEncoder().encodeToString(payload);
    }

    @Test
    public void typedRegNumberIsAdmittedThenItsCardIsADuplicate() throws Exception {
        // Uses the two-argument sign-in, while the other tests use the default account.
        ActivityController<ScanExamCardActivity> scanner = openScanner(signIn("invigilator", "Exam#2026"));
        ExamResultActivity result = checkTyped(scanner, "2021/BCS/001");
        assertEquals("ELIGIBLE - ENTRY ALLOWED", text(result, R.id.tvResultTitle));
        assertEquals("Amina Nakato", text(result, R.id.tvStudentName));
        assertEquals("BSc Computer Science", text(result, R.id.tvStudentProgram));
        assertEquals("Operating Systems", text(result, R.id.tvCourseName));
        assertEquals("Main Hall", text(result, R.id.tvVenue));
        assertEquals("120 min", text(result, R.id.tvDuration));

        // The scanned card belongs to the student just admitted by typing, so the scan is reported
        // as a duplicate.
        result = scanned(scanner, "EC-24001");
        assertEquals("DUPLICATE SCAN", text(result, R.id.tvResultTitle));
    }

    @Test
    public void scannedPayloadsReachEveryVerdict() throws Exception {
        ActivityController<ScanExamCardActivity> scanner = openScanner(signIn());
        scan(scanner.get(), "KU-2B81D0");
        assertEquals("ELIGIBLE - ENTRY ALLOWED", text(next(scanner.get(), ExamResultActivity.class), R.id.tvResultTitle));
        // Until the scanner pauses under the result, the card is still in front of the camera.
        scan(scanner.get(), "KU-2B81D0");
        assertOpensNothing(scanner.get());
        // onPause followed by onResume clears isProcessing, so the next payload is handled.
        scanner.pause().resume();
        // The lower-case code inside a query parameter still matches the card admitted above,
        // which is why it now reads as seated rather than eligible.
        assertEquals("CONFIRMED - SEATED",
                text(scanned(scanner, "https://portal.example/exam?unique_code=ku-2b81d0&v=1"), R.id.tvResultTitle));

        // Reaching a verdict for a named student requires the payload to be decrypted to its KU-
        // code first.
        ExamResultActivity result = scanned(scanner, encrypted("KU-C0FFEE"));
        assertEquals("NO ACTIVE EXAM", text(result, R.id.tvResultTitle));
        assertEquals("Clara Atim", text(result, R.id.tvStudentName));

        result = scanned(scanner, "https://portal.example/exam?card=EC-24004");
        assertEquals("NOT ELIGIBLE", text(result, R.id.tvResultTitle));
        // The message carries the course code and the reason as the server sent them.
        assertEquals("Not cleared for CSC2201: Outstanding tuition balance", text(result, R.id.tvResultMessage));

        // Base64 that doesn't decrypt to a KU- code is sent on as a registration number.
        result = scanned(scanner, "QUJDREVGR0hJSktMTU5PUFFSU1RVVldY");
        // The whole scanned text appears in the message, which shows it was passed on unchanged as
        // a registration number.
        assertEquals("No student matches QUJDREVGR0hJSktMTU5PUFFSU1RVVldY", text(result, R.id.tvResultMessage));
    }

    @Test
    public void emptyRegNumberIsRefused() {
        ScanExamCardActivity scanner = openScanner(signIn()).get();
        // With the field empty, no request is made: the toast is the only effect and no result
        // screen starts.
        scanner.findViewById(R.id.btnCheckManual).performClick();
        assertEquals("Enter registration number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
