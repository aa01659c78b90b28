/*
 * Holds the result of an exam-eligibility check, with the student and the exam held as separate
 * nested objects.
 */
package com.renmebex.verify.internal.models;

public class ExamCheckResponse {
    public boolean eligible;
    public String message;
    public String alert;
    public String scan_type;
    public Student student;
    public Exam exam;

    public static class Student {
        public String name;
        public String reg;
        public String faculty;
        public String program;
        public String year;
        public String photo;
        public String gender;
    }

    public static class Exam {
        public String course_name;
        public String course_code;
        public String credit_units;
        /**
         * Times, credit units and duration arrive as strings here, unlike ExamMonitorResponse
         * where duration_minutes is an int, so callers must parse them before doing arithmetic.
         */
        public String start_time;
        public String end_time;
        public String duration_minutes;
        public String venue;
    }
}
