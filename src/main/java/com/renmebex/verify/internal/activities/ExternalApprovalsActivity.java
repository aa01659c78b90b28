/*
 * Lists pending external organisation registrations on the shared list screen and lets staff
 * approve or reject each one. loadData fetches the list with the session token, and render
 * rebuilds one card per item with detail rows and two buttons. Each button posts a decision
 * through respond, which toasts the outcome and calls loadData again so the list is refetched from
 * the server.
 */
package com.renmebex.verify.internal.activities;

import android.content.res.ColorStateList;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.models.ExternalApprovalsResponse;
import com.renmebex.verify.internal.models.GenericResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExternalApprovalsActivity extends InternalListActivity {

    @Override
    protected String screenTitle() { return "Account Approvals"; }

    @Override
    protected void loadData() {
        setLoading("Loading pending external registrations...");
        apiService.getExternalApprovals(token()).enqueue(new Callback<ExternalApprovalsResponse>() {
            @Override
            public void onResponse(Call<ExternalApprovalsResponse> call, Response<ExternalApprovalsResponse> response) {
                ExternalApprovalsResponse body = response.body();
                // A reply counts only when it is 2xx, has a body and that body's success flag is
                // true. Any other reply shows the server's message if a body arrived, and a fixed
                // text otherwise.
                if (response.isSuccessful() && body != null && body.success) {
                    render(body.data);
                } else {
                    setEmpty(body != null ? body.message : "Could not load approvals.");
                }
            }
            @Override
            public void onFailure(Call<ExternalApprovalsResponse> call, Throwable t) {
                // Transport failures such as no connection, a timeout or an unparseable body
                // arrive here instead of in onResponse.
                setEmpty("Network error: " + t.getMessage());
            }
        });
    }

    private void render(List<ExternalApprovalsResponse.ApprovalItem> items) {
        // Clearing first keeps a refresh from appending a second copy of every card.
        layoutContent.removeAllViews();
        // A null list and an empty one are handled alike.
        if (items == null || items.isEmpty()) {
            setEmpty("No external accounts are waiting for approval.");
            return;
        }
        showContent();
        for (ExternalApprovalsResponse.ApprovalItem item : items) {
            CardView card = card();
            LinearLayout box = vertical(16);
            box.addView(text(clean(item.org_name), 16, R.color.navy, true));
            // clean runs before upper-casing, so a missing type shows "-" instead of failing on
            // null.
            box.addView(text(clean(item.org_type).toUpperCase(), 12, R.color.gold_deep, true));
            addRow(box, "Email", item.org_email);
            addRow(box, "Phone", item.org_phone);
            addRow(box, "Country", item.org_country);
            addRow(box, "Registration", item.reg_number);
            // Each half is cleaned separately, so a contact with no title reads like "Name - -".
            addRow(box, "Contact", clean(item.contact_person) + " - " + clean(item.contact_title));
            addRow(box, "Requested", item.created_at);

            LinearLayout actions = new LinearLayout(this);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            actions.setPadding(0, dp(12), 0, 0);

            MaterialButton approve = actionButton("Approve", R.color.green);
            // The lambda captures this item's id, so each card's buttons act only on their own
            // registration.
            approve.setOnClickListener(v -> respond(item.id, "approve"));
            actions.addView(approve);

            MaterialButton reject = actionButton("Reject", R.color.red);
            reject.setOnClickListener(v -> respond(item.id, "reject"));
            actions.addView(reject);

            box.addView(actions);
            card.addView(box);
            layoutContent.addView(card);
        }
    }

    private MaterialButton actionButton(String label, int colorRes) {
        MaterialButton button = new MaterialButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, dp(44), 1);
        params.setMargins(0, 0, dp(8), 0);
        button.setLayoutParams(params);
        button.setText(label);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(12);
        button.setCornerRadius(dp(8));
        button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(colorRes)));
        return button;
    }

    private void respond(int orgId, String decision) {
        Map<String, String> body = new HashMap<>();
        body.put("decision", decision);
        // Only the exact string "approve" gets the approval note. Any other decision is sent with
        // the rejection note.
        body.put("note", decision.equals("approve") ? "Approved from internal app" : "Rejected from internal app");
        apiService.respondExternalApproval(token(), orgId, body).enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                GenericResponse res = response.body();
                // Retrofit gives a null body for non-2xx replies, so those show the status code.
                toast(res != null ? res.message
                        : response.isSuccessful() ? "Action completed." : "Server error: " + response.code());
                // The list is refetched after every HTTP reply, success or error, but not after a
                // network failure.
                loadData();
            }
            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
                toast("Network error: " + t.getMessage());
            }
        });
    }
}
