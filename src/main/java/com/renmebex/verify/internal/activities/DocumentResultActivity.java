/*
 * Shows the outcome of a document verification that arrives entirely through Intent extras.
 * onCreate reads every extra up front and colours a banner from the authentic flag or the result
 * string. It then fills the student and document fields, and decides from the type code or type
 * name, together with a non-negative CGPA, whether to show the academic summary. Semester results
 * arrive as a JSON string and are turned into views at runtime: buildSemesterResults clears its
 * container and rebuilds it from addSectionTitle, buildCourseResultRow and addEmptyText. All
 * generated spacing goes through dp so it scales with screen density.
 */
package com.renmebex.verify.internal.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.renmebex.verify.internal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_result);

        Intent intent = getIntent();

        // A missing is_authentic counts as not authentic, and a missing cgpa reads as -1, which
        // later keeps the academic summary hidden; total_credits defaults to 0, which is shown as
        // a dash.
        boolean isAuthentic = intent.getBooleanExtra("is_authentic", false);
        String result = intent.getStringExtra("result");
        String message = intent.getStringExtra("message");
        String docType = intent.getStringExtra("doc_type");
        String docTypeCode = intent.getStringExtra("doc_type_code");
        String docIssueDate = intent.getStringExtra("doc_issue_date");
        String docStatus = intent.getStringExtra("doc_status");
        String revocationReason = intent.getStringExtra("revocation_reason");
        String studentName = intent.getStringExtra("student_name");
        String studentReg = intent.getStringExtra("student_reg");
        String studentProgram = intent.getStringExtra("student_program");
        String studentFaculty = intent.getStringExtra("student_faculty");
        String studentYear = intent.getStringExtra("student_year");
        String studentPhoto = intent.getStringExtra("student_photo");
        double cgpa = intent.getDoubleExtra("cgpa", -1);
        String classification = intent.getStringExtra("classification");
        String transcriptNumber = intent.getStringExtra("transcript_number");
        int totalCredits = intent.getIntExtra("total_credits", 0);

        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        TextView tvResultIcon = findViewById(R.id.tvResultIcon);
        TextView tvResultTitle = findViewById(R.id.tvResultTitle);
        TextView tvResultMessage = findViewById(R.id.tvResultMessage);

        ImageView ivStudentPhoto = findViewById(R.id.ivStudentPhoto);
        TextView tvStudentName = findViewById(R.id.tvStudentName);
        TextView tvStudentReg = findViewById(R.id.tvStudentReg);
        TextView tvProgram = findViewById(R.id.tvProgram);
        TextView tvFaculty = findViewById(R.id.tvFaculty);
        TextView tvYear = findViewById(R.id.tvYear);
        TextView tvDocType = findViewById(R.id.tvDocType);
        TextView tvIssueDate = findViewById(R.id.tvIssueDate);
        TextView tvDocStatus = findViewById(R.id.tvDocStatus);

        LinearLayout layoutAcademicSummary = findViewById(R.id.layoutAcademicSummary);
        TextView tvCgpa = findViewById(R.id.tvCgpa);
        TextView tvClassification = findViewById(R.id.tvClassification);
        TextView tvTotalCredits = findViewById(R.id.tvTotalCredits);
        TextView tvTranscriptNumber = findViewById(R.id.tvTranscriptNumber);

        LinearLayout layoutSemesters = findViewById(R.id.layoutSemesters);

        MaterialButton btnScanAgain = findViewById(R.id.btnScanAgain);
        MaterialButton btnDashboard = findViewById(R.id.btnDashboard);

        // Relabels the first TextView child of each section when there is one.
        // buildSemesterResults and showMissingSemesterResults later clear layoutSemesters and add
        // their own title, so that label only stays while the section is hidden.
        setFirstChildText(layoutAcademicSummary, "Academic Summary");
        setFirstChildText(layoutSemesters, "Full Results Breakdown");

        // The authentic flag is checked before the result string, so an authentic document never
        // shows revoked or expired. Any other result, including null, falls to NOT AUTHENTIC with
        // the server message or a default.
        if (isAuthentic) {
            bannerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            tvResultIcon.setText("OK");
            tvResultTitle.setText("AUTHENTIC");
            tvResultMessage.setText("This document is valid and authentic");
        } else if ("revoked".equals(result)) {
            bannerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.maroon));
            tvResultIcon.setText("!");
            tvResultTitle.setText("REVOKED");
            tvResultMessage.setText(revocationReason != null ? revocationReason : "Document has been revoked");
        } else if ("expired".equals(result)) {
            bannerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.orange));
            tvResultIcon.setText("!");
            tvResultTitle.setText("EXPIRED");
            tvResultMessage.setText("This document has expired");
        } else {
            bannerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
            tvResultIcon.setText("!");
            tvResultTitle.setText("NOT AUTHENTIC");
            tvResultMessage.setText(message != null ? message : "Could not verify this document");
        }

        tvStudentName.setText(valueOr(studentName, "Unknown"));
        tvStudentReg.setText(valueOr(studentReg, "-"));
        tvProgram.setText(valueOr(studentProgram, "-"));
        tvFaculty.setText(valueOr(studentFaculty, "-"));
        // Prefixes the raw year, so "3" shows as "Year 3"; null or empty shows a dash.
        tvYear.setText((studentYear != null && !studentYear.isEmpty()) ? "Year " + studentYear : "-");
        tvDocType.setText(valueOr(docType, "-"));
        tvIssueDate.setText(valueOr(docIssueDate, "-"));
        // Upper-cases the status, so "active" shows as "ACTIVE". Unlike the valueOr fields, an
        // empty string stays empty here rather than becoming a dash.
        tvDocStatus.setText(docStatus != null ? docStatus.toUpperCase() : "-");

        loadStudentPhoto(ivStudentPhoto, studentPhoto);

        // Each kind matches either its type code or a case-insensitive word in the display name,
        // so a null code still matches a name such as "Academic Transcript".
        boolean isTranscriptDoc = isTranscript(docTypeCode) || containsIgnoreCase(docType, "transcript");
        boolean isCertificateDoc = isCertificate(docTypeCode) || containsIgnoreCase(docType, "certificate");
        boolean isTestimonialDoc = isTestimonial(docTypeCode) || containsIgnoreCase(docType, "testimonial");
        // The -1 from a missing extra fails cgpa >= 0, so the summary needs both a real CGPA and
        // one of the three kinds.
        boolean showAcademic = cgpa >= 0 && (isTranscriptDoc || isCertificateDoc || isTestimonialDoc);

        if (showAcademic && layoutAcademicSummary != null) {
            layoutAcademicSummary.setVisibility(View.VISIBLE);
            // Two places on a five-point scale, e.g. 3.756 shows as "3.76 / 5.00".
            tvCgpa.setText(String.format("%.2f / 5.00", cgpa));
            if (classification == null || classification.isEmpty()) {
                // A classification is derived from the CGPA only when the server sent none.
                classification = deriveClassification(cgpa);
            }
            tvClassification.setText(classification);
            tvTotalCredits.setText(totalCredits > 0 ? totalCredits + " credit units" : "-");
            tvTranscriptNumber.setText((transcriptNumber != null && !transcriptNumber.isEmpty()) ? transcriptNumber : "-");
        } else if (layoutAcademicSummary != null) {
            layoutAcademicSummary.setVisibility(View.GONE);
        }

        String semestersJson = getIntent().getStringExtra("semesters_json");
        // A literal "[]" is treated like an absent value, so an empty array falls through to the
        // branches below.
        boolean hasSemesterData = semestersJson != null && !semestersJson.isEmpty() && !"[]".equals(semestersJson);

        if (layoutSemesters != null && hasSemesterData) {
            layoutSemesters.setVisibility(View.VISIBLE);
            buildSemesterResults(layoutSemesters, semestersJson);
        } else if (layoutSemesters != null && showAcademic && (isTranscriptDoc || isTestimonialDoc || isCertificateDoc)) {
            layoutSemesters.setVisibility(View.VISIBLE);
            showMissingSemesterResults(layoutSemesters);
        } else if (layoutSemesters != null) {
            layoutSemesters.setVisibility(View.GONE);
        }

        // Finishing returns to whatever activity launched this one.
        btnScanAgain.setOnClickListener(v -> finish());

        btnDashboard.setOnClickListener(v -> {
            Intent i = new Intent(this, DashboardActivity.class);
            // With CLEAR_TOP, if DashboardActivity is already in the task, the activities above
            // it, this one included, are removed instead of a second dashboard stacking on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        });
    }

    /**
     * Glide loads the photo with a circle crop and shows the placeholder both while loading and on
     * error. Values starting with "http" are used as they are, and any other value has its leading
     * slashes stripped before being joined to the base.
     */
    private void loadStudentPhoto(ImageView ivStudentPhoto, String studentPhoto) {
        if (studentPhoto != null && !studentPhoto.isEmpty()) {
            // Relative photo paths are resolved against the server root
            String photoUrl = studentPhoto.startsWith("http")
                ? studentPhoto
                : "https://docs-verify.example/".replaceAll("/api/.*", "") + "/" + studentPhoto.replaceAll("^/+", "");

            Glide.with(this)
                .load(photoUrl)
                .placeholder(R.drawable.ic_person_placeholder)
                .error(R.drawable.ic_person_placeholder)
                .circleCrop()
                .into(ivStudentPhoto);
        } else {
            // With no photo value the placeholder is set directly and no Glide request is made.
            ivStudentPhoto.setImageResource(R.drawable.ic_person_placeholder);
        }
    }

    /**
     * Does nothing when the parent is null, has no children, or its first child is not a TextView.
     */
    private void setFirstChildText(LinearLayout parent, String text) {
        if (parent != null && parent.getChildCount() > 0 && parent.getChildAt(0) instanceof TextView) {
            ((TextView) parent.getChildAt(0)).setText(text);
        }
    }

    private boolean isTranscript(String typeCode) {
        return "TRAN".equalsIgnoreCase(typeCode);
    }

    private boolean isCertificate(String typeCode) {
        return "CERT".equalsIgnoreCase(typeCode);
    }

    /**
     * Accepts three spellings of the code, all case-insensitive; null matches none, because
     * equalsIgnoreCase on a literal returns false for null.
     */
    private boolean isTestimonial(String typeCode) {
        return "TESTI".equalsIgnoreCase(typeCode)
            || "TESTIMONIAL".equalsIgnoreCase(typeCode)
            || "TEST".equalsIgnoreCase(typeCode);
    }

    /**
     * Only the value is lowercased, so the needle must already be lower case, as every caller here
     * passes; a null value gives false.
     */
    private boolean containsIgnoreCase(String value, String needle) {
        return value != null && value.toLowerCase().contains(needle);
    }

    /**
     * Bounds are checked from the top down and the first one met wins. For example, 3.75 fails 4.4
     * but meets 3.6 and yields Second Class (Upper Division); anything under 2.0 is Pass.
     */
    private String deriveClassification(double cgpa) {
        if (cgpa >= 4.4) return "First Class Honours";
        if (cgpa >= 3.6) return "Second Class (Upper Division)";
        if (cgpa >= 2.8) return "Second Class (Lower Division)";
        if (cgpa >= 2.0) return "Third Class";
        return "Pass";
    }

    private void buildSemesterResults(LinearLayout container, String semestersJson) {
        // Clearing first drops whatever the XML placed in the container, so the title added next
        // is the only header.
        container.removeAllViews();
        addSectionTitle(container);

        try {
            JSONArray semesters = new JSONArray(semestersJson);

            // Each semester becomes a header line followed by one row per course, all appended
            // directly to the same vertical container.
            for (int i = 0; i < semesters.length(); i++) {
                JSONObject sem = semesters.getJSONObject(i);
                String semName = sem.optString("semester_name", "Semester");
                String yearName = sem.optString("academic_year", "");
                // Missing keys fall back to defaults, so a semester without gpa shows 0.00, and
                // one without academic_year leaves a blank after the dash.
                double semGpa = sem.optDouble("gpa", 0.0);

                TextView semHeader = new TextView(this);
                semHeader.setText(semName + " - " + yearName + " | GPA: " + String.format("%.2f", semGpa));
                semHeader.setTextSize(13);
                semHeader.setTypeface(null, Typeface.BOLD);
                semHeader.setTextColor(ContextCompat.getColor(this, R.color.navy));
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                );
                headerParams.setMargins(0, dp(16), 0, dp(8));
                semHeader.setLayoutParams(headerParams);
                container.addView(semHeader);

                JSONArray courses = sem.optJSONArray("courses");
                // A semester with no courses keeps its header, followed by a notice, and the loop
                // moves on to the next semester.
                if (courses == null || courses.length() == 0) {
                    addEmptyText(container, "No courses returned for this semester.");
                    continue;
                }

                for (int j = 0; j < courses.length(); j++) {
                    JSONObject c = courses.getJSONObject(j);
                    // optString yields "" for missing keys, as do missing grade points here,
                    // which valueOr in the row turns into "-"; missing credits become "0".
                    container.addView(buildCourseResultRow(
                        c.optString("code"),
                        c.optString("name"),
                        String.valueOf(c.optInt("credits")),
                        c.optString("grade"),
                        c.isNull("grade_points") ? "" : String.format("%.1f", c.optDouble("grade_points"))
                    ));
                }
            }
        } catch (JSONException e) {
            // Parsing fails on malformed JSON or on an element that is not an object. Rows already
            // added stay, and the error notice is appended after them.
            Log.e("DocResult", "Failed to parse semesters_json: " + e.getMessage());
            addEmptyText(container, "Could not load semester data.");
        }
    }

    private void addSectionTitle(LinearLayout container) {
        TextView title = new TextView(this);
        title.setText("Full Results Breakdown");
        title.setTextSize(14);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(ContextCompat.getColor(this, R.color.navy));
        container.addView(title);

        TextView hint = new TextView(this);
        hint.setText("Course units are grouped by semester for quick checking.");
        hint.setTextSize(11);
        hint.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        hintParams.setMargins(0, dp(3), 0, dp(4));
        hint.setLayoutParams(hintParams);
        container.addView(hint);
    }

    private void showMissingSemesterResults(LinearLayout container) {
        container.removeAllViews();
        addSectionTitle(container);
        addEmptyText(container, "No semester or course-unit results were returned for this document.");
    }

    /**
     * Builds a white bordered card with the code on the left and a coloured grade badge on the
     * right. Below them come the course name and a line with credit units and grade points.
     */
    private View buildCourseResultRow(String code, String name, String credits, String grade, String gradePoints) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(12), dp(10), dp(12), dp(10));
        row.setBackground(makeBoxBackground(ContextCompat.getColor(this, android.R.color.white)));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rowParams.setMargins(0, 0, 0, dp(8));
        row.setLayoutParams(rowParams);

        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);

        TextView codeText = new TextView(this);
        codeText.setText(valueOr(code, "-"));
        codeText.setTextColor(ContextCompat.getColor(this, R.color.navy));
        codeText.setTextSize(13);
        codeText.setTypeface(null, Typeface.BOLD);
        // Zero width with weight 1 lets the code take all leftover width, which pushes the badge
        // to the right edge.
        top.addView(codeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView gradeText = new TextView(this);
        gradeText.setText(valueOr(grade, "-"));
        gradeText.setTextColor(ContextCompat.getColor(this, R.color.white));
        gradeText.setTextSize(12);
        gradeText.setTypeface(null, Typeface.BOLD);
        gradeText.setGravity(Gravity.CENTER);
        gradeText.setPadding(dp(10), dp(4), dp(10), dp(4));
        // The colour comes from the raw grade, so a null or empty grade shows a dash on a green
        // badge.
        gradeText.setBackground(makeGradeBackground(grade));
        top.addView(gradeText);
        row.addView(top);

        TextView nameText = new TextView(this);
        nameText.setText(valueOr(name, "Course unit"));
        nameText.setTextColor(ContextCompat.getColor(this, R.color.black));
        nameText.setTextSize(12);
        nameText.setPadding(0, dp(5), 0, dp(4));
        row.addView(nameText);

        TextView metaText = new TextView(this);
        metaText.setText("CU: " + valueOr(credits, "-") + "    GP: " + valueOr(gradePoints, "-"));
        metaText.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
        metaText.setTextSize(11);
        row.addView(metaText);

        return row;
    }

    private void addEmptyText(LinearLayout container, String message) {
        TextView empty = new TextView(this);
        empty.setText(message);
        empty.setTextColor(ContextCompat.getColor(this, R.color.grey_text));
        empty.setTextSize(12);
        empty.setPadding(0, dp(4), 0, dp(4));
        container.addView(empty);
    }

    private GradientDrawable makeGradeBackground(String grade) {
        int color = ContextCompat.getColor(this, R.color.green);
        // Only the first letter counts after uppercasing: "F" or "fail" gives red, grades starting
        // with D or E give orange, and everything else, null included, stays green.
        if (grade != null && grade.toUpperCase().startsWith("F")) {
            color = ContextCompat.getColor(this, R.color.red);
        } else if (grade != null && (grade.toUpperCase().startsWith("D") || grade.toUpperCase().startsWith("E"))) {
            color = ContextCompat.getColor(this, R.color.orange);
        }

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(12));
        return bg;
    }

    private GradientDrawable makeBoxBackground(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(8));
        bg.setStroke(dp(1), ContextCompat.getColor(this, R.color.grey_bg));
        return bg;
    }

    private String valueOr(String value, String fallback) {
        // Null and empty both fall back; whitespace-only values are kept.
        return value != null && !value.isEmpty() ? value : fallback;
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density and rounds, e.g. dp(12) on a screen with density
        // 2.0 returns 24.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
