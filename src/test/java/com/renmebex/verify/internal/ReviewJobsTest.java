/*
 * Drives the review screens end to end against the PortalStub server that StubTestBase starts for
 * each test. One test approves one pending verification request and rejects the other, then checks
 * that the list is empty. The other test revokes a document and then verifies that document. The
 * stub keeps decisions and revocations in its in-memory data, so later requests in the same test
 * see them. Every assertion that depends on a server reply is preceded by waitUntil, which runs
 * the main looper until the condition holds.
 */
package com.renmebex.verify.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.verify.internal.activities.DashboardActivity;
import com.renmebex.verify.internal.activities.DocumentResultActivity;
import com.renmebex.verify.internal.activities.RequestDetailActivity;
import com.renmebex.verify.internal.activities.RevokeDocumentActivity;
import com.renmebex.verify.internal.activities.VerificationRequestsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Verification requests and revocation: the jobs that change what the server answers later. */
public class ReviewJobsTest extends StubTestBase {

    /**
     * Counts 0 while the adapter is missing or the list is hidden, so a wait for two rows cannot
     * pass before the first reply arrives, and an emptied, hidden list counts as no rows.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * A RecyclerView binds its rows during layout, so the list is measured and laid out at a fixed
     * 1080 by 1920 before the holder at position 0 is looked up. Its review button is clicked and
     * the detail screen that this starts is returned.
     */
    private static RequestDetailActivity review(VerificationRequestsActivity screen, RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnReview).performClick();
        return next(screen, RequestDetailActivity.class);
    }

    @Test
    public void approveWithANoteAndRejectWithoutOneEmptyTheList() {
        VerificationRequestsActivity screen = open(signIn(), R.id.cardRequests, VerificationRequestsActivity.class);
        RecyclerView list = screen.findViewById(R.id.rvRequests);
        // The stub's requests/pending endpoint returns only rows whose status is "pending".
        waitUntil(() -> rows(list) == 2);

        RequestDetailActivity detail = review(screen, list);
        assertEquals("Nile Insurance Ltd", text(detail, R.id.tvOrgName));
        assertEquals("TRN-2024-0001", text(detail, R.id.tvDocCode));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cardFlag).getVisibility());
        type(detail, R.id.etStaffNote, "Name change confirmed by registry");
        detail.findViewById(R.id.btnApprove).performClick();
        // The toast is checked only after the detail screen has finished, which happens once the
        // server has accepted the decision.
        waitUntil(detail::isFinishing);
        assertEquals("✅ Request approved", ShadowToast.getTextOfLatestToast());

        // Approval set that row's status to "approved" in the stub, so the refreshed pending list
        // drops it and one row remains.
        screen.findViewById(R.id.btnRefresh).performClick();
        waitUntil(() -> rows(list) == 1);
        detail = review(screen, list);
        assertEquals("Kampala Bar Association", text(detail, R.id.tvOrgName));
        assertEquals(View.GONE, detail.findViewById(R.id.cardFlag).getVisibility());
        detail.findViewById(R.id.btnReject).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("❌ Request rejected", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnRefresh).performClick();
        // With nothing pending, the screen shows tvEmpty and hides the list.
        waitUntil(() -> screen.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void revokedDocumentThenVerifiesAsRevoked() {
        DashboardActivity dashboard = signIn();
        RevokeDocumentActivity revoke = open(dashboard, R.id.cardRevoke, RevokeDocumentActivity.class);
        View button = revoke.findViewById(R.id.btnRevoke);

        // The reason is still empty, so the screen rejects the tap itself: the toast is asserted
        // right after the click, with no wait.
        type(revoke, R.id.etDocCode, "IDC-2025-0777");
        button.performClick();
        assertEquals("Enter the document code and a reason", ShadowToast.getTextOfLatestToast());

        type(revoke, R.id.etDocCode, "NOPE-0001");
        type(revoke, R.id.etReason, "Card reported stolen");
        button.performClick();
        // The text matches the stub's revoke/check reply for a code it cannot find.
        waitUntil(() -> "No document found with code NOPE-0001".equals(ShadowToast.getTextOfLatestToast()));

        type(revoke, R.id.etDocCode, "IDC-2025-0777");
        button.performClick();
        waitUntil(() -> "Document IDC-2025-0777 has been revoked".equals(ShadowToast.getTextOfLatestToast()));
        // The button must be enabled again after success, or the second click below would not
        // reach the server.
        assertTrue(button.isEnabled());

        // The document's status is now "revoked", so the stub's check answers "already revoked".
        button.performClick();
        waitUntil(() -> "Document IDC-2025-0777 is already revoked".equals(ShadowToast.getTextOfLatestToast()));

        // The stub's documentResult returns "revoked" before it checks expiry, and the reply
        // carries the stored reason, which the result screen shows as its message.
        DocumentResultActivity result = DocumentJobTest.verifyTyped(DocumentJobTest.openScanner(dashboard), "IDC-2025-0777");
        assertEquals("REVOKED", text(result, R.id.tvResultTitle));
        assertEquals("Card reported stolen", text(result, R.id.tvResultMessage));
        assertEquals("REVOKED", text(result, R.id.tvDocStatus));
    }
}
