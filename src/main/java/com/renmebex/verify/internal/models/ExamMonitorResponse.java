/*
 * Lists the exams returned by getExamMonitor, each item carrying its schedule, its venue and a set
 * of integer counts.
 */
package com.renmebex.verify.internal.models;

import java.util.List;

public class ExamMonitorResponse {
    public boolean success;
    public String message;
    public List<ExamItem> data;

    public static class ExamItem {
        public int exam_id;
        public String course_name;
        public String course_code;
        public String exam_date;
        public String exam_time;
        public String start_time;
        public String end_time;
        public String venue;
        public int duration_minutes;
        public String semester_name;
        public String year_name;
        /**
         * The counts are primitive ints, so none can be null and an absent value cannot be told
         * apart from zero. Nothing here checks that the normal, retake and supplementary counts
         * add up to registered_count.
         */
        public int registered_count;
        public int normal_count;
        public int retake_count;
        public int supplementary_count;
        public int cleared_count;
        public int denied_count;
        public int duplicate_count;
        public String status;
    }
}
