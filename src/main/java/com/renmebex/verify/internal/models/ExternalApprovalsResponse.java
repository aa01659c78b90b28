/*
 * Carries the external organisation approval requests from getExternalApprovals, each pairing
 * organisation details with the requesting user's details.
 */
package com.renmebex.verify.internal.models;

import java.util.List;

public class ExternalApprovalsResponse {
    public boolean success;
    public String message;
    public List<ApprovalItem> data;

    public static class ApprovalItem {
        /**
         * The id is an int, matching the int path parameter that respondExternalApproval takes.
         */
        public int id;
        public String org_name;
        public String org_type;
        public String org_email;
        public String org_phone;
        public String org_country;
        public String contact_person;
        public String contact_title;
        public String user_name;
        public String user_email;
        public String user_phone;
        public String reg_number;
        public String created_at;
    }
}
