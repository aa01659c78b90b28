/*
 * Shows the outcome of one exam-entry scan using only values passed in the launching intent, with
 * no network call of its own. onCreate reads every extra, looks up the views, picks one of five
 * banner styles from the alert code and the eligible flag, fills the student section, loads the
 * photo through Glide and shows or hides the exam card. One button simply finishes the screen and
 * the other goes back to the dashboard.
 */
package com.renmebex.verify.internal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.renmebex.verify.internal.R;

public class ExamResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);

        // Get data from intent
        boolean eligible = getIntent().getBooleanExtra("eligible", false);
        String alert = getIntent().getStringExtra("alert");
        String message = getIntent().getStringExtra("message");
        String studentName = getIntent().getStringExtra("student_name");
        String studentReg = getIntent().getStringExtra("student_reg");
        String studentProgram = getIntent().getStringExtra("student_program");
        String studentPhoto = getIntent().getStringExtra("student_photo");
        String courseCode = getIntent().getStringExtra("course_code");
        String courseName = getIntent().getStringExtra("course_name");
        String venue = getIntent().getStringExtra("venue");
        String startTime = getIntent().getStringExtra("start_time");
        String endTime = getIntent().getStringExtra("end_time");
        // A missing duration extra becomes 0, which later displays as a dash.
        int duration = getIntent().getIntExtra("duration", 0);

        // UI Elements
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        TextView tvResultIcon = findViewById(R.id.tvResultIcon);
        TextView tvResultTitle = findViewById(R.id.tvResultTitle);
        TextView tvResultMessage = findViewById(R.id.tvResultMessage);
        ImageView ivPhoto = findViewById(R.id.ivStudentPhoto);
        TextView tvName = findViewById(R.id.tvStudentName);
        TextView tvReg = findViewById(R.id.tvStudentReg);
        TextView tvProgram = findViewById(R.id.tvStudentProgram);
        CardView cardExam = findViewById(R.id.cardExam);
        TextView tvCourseName = findViewById(R.id.tvCourseName);
        TextView tvCourseCode = findViewById(R.id.tvCourseCode);
        TextView tvExamTime = findViewById(R.id.tvExamTime);
        TextView tvVenue = findViewById(R.id.tvVenue);
        TextView tvDuration = findViewById(R.id.tvDuration);
        MaterialButton btnScanAgain = findViewById(R.id.btnScanAgain);
        MaterialButton btnDashboard = findViewById(R.id.btnDashboard);

        // Set background and status
        if (eligible && "ok".equals(alert)) {
            // Only the first matching branch applies. The green state needs both the eligible flag
            // and an alert of "ok", so eligible=false with alert="ok" matches none of the later
            // alert checks and ends in the red NOT ELIGIBLE branch.
            bannerLayout.setBackgroundColor(getColor(R.color.green));
            tvResultIcon.setText("OK");
            tvResultTitle.setText("ELIGIBLE - ENTRY ALLOWED");
            tvResultMessage.setText("Student confirmed - entry allowed");
        } else if ("mid_exam".equals(alert)) {
            // mid_exam is accepted whatever the eligible flag says, and like the green state it
            // ignores any message text.
            bannerLayout.setBackgroundColor(getColor(R.color.navy));
            tvResultIcon.setText("OK");
            tvResultTitle.setText("CONFIRMED - SEATED");
            tvResultMessage.setText("Student is legitimately seated");
        } else if ("duplicate_scan".equals(alert)) {
            bannerLayout.setBackgroundColor(getColor(R.color.orange));
            tvResultIcon.setText("!");
            tvResultTitle.setText("DUPLICATE SCAN");
            // From this branch on, a non-null message from the intent replaces the built-in
            // wording, and a null one falls back to the default sentence.
            tvResultMessage.setText(message != null ? message : "Card already scanned elsewhere");
        } else if ("wrong_time".equals(alert)) {
            bannerLayout.setBackgroundColor(getColor(R.color.grey_text));
            tvResultIcon.setText("!");
            tvResultTitle.setText("NO ACTIVE EXAM");
            tvResultMessage.setText(message != null ? message : "No exam currently active");
        } else {
            // Catch-all for any other alert, including null or an unrecognised code.
            bannerLayout.setBackgroundColor(getColor(R.color.red));
            tvResultIcon.setText("!");
            tvResultTitle.setText("NOT ELIGIBLE");
            tvResultMessage.setText(message != null ? message : "Student is not eligible");
        }

        // Student info
        tvName.setText(studentName != null ? studentName : "Unknown");
        tvReg.setText(studentReg != null ? studentReg : "-");
        tvProgram.setText(studentProgram != null ? studentProgram : "-");

        // Load photo
        if (studentPhoto != null && !studentPhoto.isEmpty()) {
            // Values starting with "http" (which also covers https) are used as they are. Anything
            // else is treated as a server-relative path: leading slashes are stripped before it is
            // joined to the fixed base URL, so "/photos/a.jpg" is appended as "photos/a.jpg"
            // without a double slash.
            String photoUrl = studentPhoto.startsWith("http") ? studentPhoto :
                    "https://verify.example/" + studentPhoto.replaceAll("^/+", "");
            // The placeholder shows while loading and stays if the load fails.
            Glide.with(this).load(photoUrl)
                    .placeholder(R.drawable.ic_person_placeholder)
                    .error(R.drawable.ic_person_placeholder)
                    .into(ivPhoto);
        } else {
            ivPhoto.setImageResource(R.drawable.ic_person_placeholder);
        }

        // Exam info
        if (courseName != null && !courseName.isEmpty()) {
            // The whole exam card depends on the course name alone, so a null or empty name hides
            // it even if a venue or times were sent.
            cardExam.setVisibility(View.VISIBLE);
            tvCourseName.setText(courseName);
            tvCourseCode.setText(courseCode != null ? courseCode : "");
            // Missing times become empty strings, so with neither time set the text is just " - ".
            tvExamTime.setText((startTime != null ? startTime : "") + " - " + (endTime != null ? endTime : ""));
            tvVenue.setText(venue != null ? venue : "TBA");
            // A duration of 90 reads "90 min", while 0 or a negative value shows "-".
            tvDuration.setText(duration > 0 ? duration + " min" : "-");
        } else {
            cardExam.setVisibility(View.GONE);
        }

        // Finishing returns to whichever activity launched this one.
        btnScanAgain.setOnClickListener(v -> finish());
        btnDashboard.setOnClickListener(v -> {
            Intent i = new Intent(this, DashboardActivity.class);
            // With CLEAR_TOP, if a dashboard is already in the back stack, every activity above
            // it, this one included, is cleared.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        });
    }
}
