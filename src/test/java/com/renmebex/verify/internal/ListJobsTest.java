/*
 * Checks the list screens opened from dashboard cards. Scan history and the exam monitor are
 * checked after one document check and one exam check made with the helpers of DocumentJobTest and
 * ExamJobTest. The approvals list is checked after approve and reject clicks, and the profile both
 * from the server and, after stub.stop(), offline. Each screen's text is gathered from
 * layoutContent plus the empty-state view, and waitForText polls it because the lists load
 * asynchronously.
 */
package com.renmebex.verify.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renmebex.verify.internal.activities.DashboardActivity;
import com.renmebex.verify.internal.activities.ExamMonitorActivity;
import com.renmebex.verify.internal.activities.ExternalApprovalsActivity;
import com.renmebex.verify.internal.activities.ProfileActivity;
import com.renmebex.verify.internal.activities.ScanHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The list screens built on InternalListActivity, each opened from its dashboard card. */
public class ListJobsTest extends StubTestBase {

    /**
     * Joins every text under layoutContent with tvEmpty, so a check passes whether the phrase is
     * in a row or in the empty-state message.
     */
    private static String shown(Activity screen) {
        return allText(screen.findViewById(R.id.layoutContent)) + text(screen, R.id.tvEmpty);
    }

    private static void waitForText(Activity screen, String expected) {
        waitUntil(() -> shown(screen).contains(expected));
    }

    @Test
    public void scanHistoryAndExamMonitorReflectTheScansMade() {
        DashboardActivity dashboard = signIn();
        // Both checks run before the lists open, so the history and monitor requests already
        // include them.
        DocumentJobTest.verifyTyped(DocumentJobTest.openScanner(dashboard), "TRN-2024-0001");
        ExamJobTest.checkTyped(ExamJobTest.openScanner(dashboard), "2021/BCS/001");

        ScanHistoryActivity history = open(dashboard, R.id.cardScanHistory, ScanHistoryActivity.class);
        // Waits for the exam entry first. The document entry and its method are then checked in
        // the same loaded text.
        waitForText(history, "CSC2201 - Operating Systems\nOK  |");
        assertTrue(shown(history).contains("TRN-2024-0001 - Academic Transcript\nAUTHENTIC  |"));
        assertTrue(shown(history).contains("Method: manual"));

        ExamMonitorActivity monitor = open(dashboard, R.id.cardExam, ExamMonitorActivity.class);
        waitForText(monitor, "CSC2201 - Operating Systems");
        String exams = shown(monitor);
        assertTrue(exams, exams.contains("Registered: 2\nNormal: 1\nRetakes: 0\nSupplementary: 1\nCleared today: 1"));
        assertTrue(exams, exams.contains("BBA2104 - Business Statistics"));
    }

    @Test
    public void approvingAndRejectingAccountsReloadsTheList() {
        ExternalApprovalsActivity approvals = open(signIn(), R.id.cardApprovals, ExternalApprovalsActivity.class);
        waitForText(approvals, "East Lake Bank");
        assertTrue(shown(approvals).contains("Horizon Scholarships"));

        clickText(approvals.findViewById(R.id.layoutContent), "Approve");
        // The wait needs the toast and the reloaded list at the same time, so it cannot pass on
        // the toast alone before the list is rebuilt.
        waitUntil(() -> "Account approved".equals(ShadowToast.getTextOfLatestToast())
                && shown(approvals).contains("Horizon Scholarships") && !shown(approvals).contains("East Lake Bank"));

        clickText(approvals.findViewById(R.id.layoutContent), "Reject");
        // Rejecting the remaining account leaves the list empty, so the empty-state text is shown.
        waitForText(approvals, "No external accounts are waiting for approval.");
    }

    @Test
    public void profileComesFromTheServerOrFromTheSessionOffline() {
        ProfileActivity profile = open(signIn(), R.id.cardProfile, ProfileActivity.class);
        waitForText(profile, "Username: registrar");
        assertTrue(shown(profile).contains("Email: g.achieng@staff.renmebex.example"));
        assertFalse(shown(profile).contains("Not available offline"));

        // With the stub stopped, the refresh cannot reach the server. The profile is built from
        // the session saved at sign-in, and fields the session lacks are marked as not available
        // offline.
        stub.stop();
        profile.findViewById(R.id.btnRefresh).performClick();
        waitForText(profile, "Last login: Not available offline");
        assertTrue(shown(profile).contains("Grace Achieng\nREGISTRAR"));
    }
}
