/*
 * Holds scan history entries from getScanHistory in one flat item type. scan_kind and method are
 * strings, and exam fields such as course_code and venue sit beside document fields such as code
 * and title.
 */
package com.renmebex.verify.internal.models;

import java.util.List;

public class ScanHistoryResponse {
    public boolean success;
    public String message;
    public List<HistoryItem> data;

    public static class HistoryItem {
        public int id;
        public String scan_kind;
        public String method;
        public String code;
        public String title;
        public String person;
        public String scanned_at;
        public String result;
        public String flag_reason;
        public String course_code;
        public String venue;
    }
}
