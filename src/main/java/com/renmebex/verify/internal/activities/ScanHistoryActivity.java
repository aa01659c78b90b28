/*
 * Shows recent scans, fetched with the session token, as a list of cards built with the loading,
 * empty-state and view helpers of InternalListActivity. loadData requests the history and passes
 * the items to render. When the reply fails or reports no success, loadData shows an empty-state
 * message instead.
 */
package com.renmebex.verify.internal.activities;

import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.models.ScanHistoryResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanHistoryActivity extends InternalListActivity {

    @Override protected String screenTitle() { return "Scan History"; }

    @Override protected void loadData() {
        setLoading("Loading recent scans...");

        apiService.getScanHistory(token()).enqueue(new Callback<ScanHistoryResponse>() {
            @Override public void onResponse(Call<ScanHistoryResponse> call, Response<ScanHistoryResponse> response) {
                ScanHistoryResponse body = response.body();
                // Retrofit leaves the body null on non-2xx replies, so the server's own message
                // appears only when a body arrived with success set to false.
                if (response.isSuccessful() && body != null && body.success) {
                    render(body.data);
                } else {
                    setEmpty(body != null ? body.message : "Could not load scan history.");
                }
            }

            @Override public void onFailure(Call<ScanHistoryResponse> call, Throwable t) {
                setEmpty("Network error: " + t.getMessage());
            }
        });
    }

    private void render(List<ScanHistoryResponse.HistoryItem> items) {
        // Old cards are cleared first, so a reload replaces the list instead of appending to it.
        layoutContent.removeAllViews();
        if (items == null || items.isEmpty()) {
            setEmpty("No scans have been recorded yet.");
            return;
        }

        showContent();
        for (ScanHistoryResponse.HistoryItem item : items) {
            CardView card = card();
            LinearLayout box = vertical(15);
            // Exam scans are headed by their course code and other scans by their code, and both
            // headings add the title.
            String heading = "exam".equals(item.scan_kind) ? clean(item.course_code) + " - " + clean(item.title)
                    : clean(item.code) + " - " + clean(item.title);
            box.addView(text(heading, 15, R.color.navy, true));
            box.addView(text(clean(item.result).toUpperCase() + "  |  " + clean(item.scanned_at), 12, R.color.gold_deep, true));
            addRow(box, "Type", clean(item.scan_kind));
            addRow(box, "Person", clean(item.person));
            addRow(box, "Method", clean(item.method));
            addRow(box, "Venue", clean(item.venue));
            // The Reason row appears only when flag_reason holds non-blank text.
            if (item.flag_reason != null && !item.flag_reason.trim().isEmpty()) {
                addRow(box, "Reason", item.flag_reason);
            }
            card.addView(box);
            layoutContent.addView(card);
        }
    }
}
