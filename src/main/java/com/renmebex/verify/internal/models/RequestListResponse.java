/*
 * Holds the pending requests from getPendingRequests. Each item's int id has the type
 * respondToRequest takes as its path id, and status is kept as a free string.
 */
package com.renmebex.verify.internal.models;

import java.util.List;

public class RequestListResponse {
    public boolean success;
    public String message;
    public List<RequestItem> data;

    public static class RequestItem {
        public int id;
        public String document_code;
        public String org_name;
        public String org_type;
        public String submitted_by;
        public String submitted_at;
        public String purpose;
        public String flag_reason;
        public String status;
    }
}
