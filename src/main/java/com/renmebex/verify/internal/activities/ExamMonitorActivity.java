/*
 * Shows today's examinations as cards, one per exam, using the list-screen scaffolding inherited
 * from InternalListActivity. loadData shows a loading state and requests the exam monitor data
 * asynchronously with the stored token. A successful reply hands the list to render, while any
 * failure ends in an empty state with a message. render rebuilds layoutContent from scratch,
 * adding for each exam a title, a schedule line and rows of attendance and scan counts.
 */
package com.renmebex.verify.internal.activities;

import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.models.ExamMonitorResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamMonitorActivity extends InternalListActivity {
    @Override protected String screenTitle() { return "Exam Monitor"; }

    @Override protected void loadData() {
        setLoading("Loading today's examinations...");
        apiService.getExamMonitor(token(), "").enqueue(new Callback<ExamMonitorResponse>() {
            @Override public void onResponse(Call<ExamMonitorResponse> call, Response<ExamMonitorResponse> response) {
                ExamMonitorResponse body = response.body();
                // Retrofit gives a null body for non-2xx replies, so the default text shows then;
                // a 2xx reply flagged as unsuccessful shows the server's own message.
                if (!response.isSuccessful() || body == null || !body.success) {
                    setEmpty(body != null ? body.message : "Could not load exam monitor.");
                    return;
                }
                render(body.data);
            }
            @Override public void onFailure(Call<ExamMonitorResponse> call, Throwable t) {
                // A transport failure such as no connection lands here, with the exception text
                // appended to the message.
                setEmpty("Network error: " + t.getMessage());
            }
        });
    }

    private void render(List<ExamMonitorResponse.ExamItem> exams) {
        // Clearing before adding keeps a reload from duplicating cards.
        layoutContent.removeAllViews();
        if (exams == null || exams.isEmpty()) {
            setEmpty("No examinations are scheduled for today.");
            return;
        }
        showContent();
        for (ExamMonitorResponse.ExamItem exam : exams) {
            CardView card = card();
            LinearLayout box = vertical(16);
            box.addView(text(exam.course_code + " - " + exam.course_name, 16, R.color.navy, true));
            box.addView(text(clean(exam.exam_date) + "  " + clean(exam.start_time)
                    + "-" + clean(exam.end_time) + "  |  " + clean(exam.venue),
                    13, R.color.gold_deep, true));
            addRow(box, "Semester", clean(exam.semester_name) + " / " + clean(exam.year_name));
            // Counts are printed as raw numbers with no fallback, so a count the server left out
            // shows as 0.
            addRow(box, "Registered", String.valueOf(exam.registered_count));
            addRow(box, "Normal", String.valueOf(exam.normal_count));
            addRow(box, "Retakes", String.valueOf(exam.retake_count));
            addRow(box, "Supplementary", String.valueOf(exam.supplementary_count));
            addRow(box, "Cleared today", String.valueOf(exam.cleared_count));
            addRow(box, "Denied scans", String.valueOf(exam.denied_count));
            addRow(box, "Duplicate scans", String.valueOf(exam.duplicate_count));
            card.addView(box);
            layoutContent.addView(card);
        }
    }
}
