/*
 * Lists pending verification requests from the server and lets the user open one for review.
 * loadRequests fetches the list with the session bearer token on create and on each refresh tap.
 * It then shows either the RecyclerView or the tvEmpty message. RequestAdapter binds each item
 * into an item_request row with placeholders for missing fields, and its Review button passes the
 * item's fields as extras to RequestDetailActivity.
 */
package com.renmebex.verify.internal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.models.RequestListResponse;
import com.renmebex.verify.internal.utils.SessionManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationRequestsActivity extends AppCompatActivity {

    private RecyclerView rvRequests;
    private TextView     tvEmpty;
    private SessionManager sessionManager;
    /**
     * Each successful non-empty load replaces this with a new adapter instead of updating the
     * existing one in place.
     */
    private RequestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_requests);

        sessionManager = new SessionManager(this);
        rvRequests     = findViewById(R.id.rvRequests);
        tvEmpty        = findViewById(R.id.tvEmpty);

        rvRequests.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        // Refresh runs the same fetch again, and whichever reply arrives last decides what is
        // shown.
        findViewById(R.id.btnRefresh).setOnClickListener(v -> loadRequests());

        loadRequests();
    }

    private void loadRequests() {
        ApiClient.getService()
                .getPendingRequests(sessionManager.getBearerToken())
                .enqueue(new Callback<RequestListResponse>() {
                    @Override
                    public void onResponse(Call<RequestListResponse> call, Response<RequestListResponse> response) {
                        // A null data list is handled like an unsuccessful reply: tvEmpty is shown
                        // with whatever text it already holds.
                        if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                            List<RequestListResponse.RequestItem> items = response.body().data;
                            if (items.isEmpty()) {
                                // A failed load before this one may have left its error text here.
                                tvEmpty.setText("No pending requests");
                                tvEmpty.setVisibility(View.VISIBLE);
                                rvRequests.setVisibility(View.GONE);
                            } else {
                                tvEmpty.setVisibility(View.GONE);
                                rvRequests.setVisibility(View.VISIBLE);
                                adapter = new RequestAdapter(items);
                                rvRequests.setAdapter(adapter);
                            }
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            rvRequests.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailure(Call<RequestListResponse> call, Throwable t) {
                        // The message points to the refresh button, which calls loadRequests
                        // again.
                        tvEmpty.setText("Network error — tap 🔄 to retry");
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                });
    }

    // ── Inner adapter ─────────────────────────────────────────
    class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.VH> {
        /**
         * Holds the list passed in from the reply, and row positions index into it directly.
         */
        private final List<RequestListResponse.RequestItem> items;

        RequestAdapter(List<RequestListResponse.RequestItem> items) { this.items = items; }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_request, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Missing org, code and purpose values get placeholder text. For purpose, the
            // placeholder also keeps the string concatenation from printing "null".
            RequestListResponse.RequestItem item = items.get(position);
            holder.tvOrgName.setText(item.org_name != null ? item.org_name : "Unknown Org");
            holder.tvDocCode.setText(item.document_code != null ? item.document_code : "-");
            holder.tvPurpose.setText("Purpose: " + (item.purpose != null ? item.purpose : "-"));

            // A flag line is shown only for non-empty flag_reason text, prefixed with a warning
            // sign.
            if (item.flag_reason != null && !item.flag_reason.isEmpty()) {
                holder.tvFlagReason.setVisibility(View.VISIBLE);
                holder.tvFlagReason.setText("⚠ " + item.flag_reason);
            } else {
                // Recycled holders may still show a previous item's flag
                holder.tvFlagReason.setVisibility(View.GONE);
            }

            // The listener is set on every bind, so a recycled row's button opens the item now
            // bound to it rather than the one the row first showed. The extras carry the item's id
            // and display fields to RequestDetailActivity.
            holder.btnReview.setOnClickListener(v -> {
                Intent intent = new Intent(VerificationRequestsActivity.this, RequestDetailActivity.class);
                intent.putExtra("request_id",    item.id);
                intent.putExtra("org_name",      item.org_name);
                intent.putExtra("document_code", item.document_code);
                intent.putExtra("purpose",       item.purpose);
                intent.putExtra("flag_reason",   item.flag_reason);
                intent.putExtra("submitted_at",  item.submitted_at);
                startActivity(intent);
            });
        }

        @Override public int getItemCount() { return items.size(); }

        /**
         * Looks up the row's views once, when the holder is created, so each bind only sets text,
         * visibility and the click listener.
         */
        class VH extends RecyclerView.ViewHolder {
            TextView tvOrgName, tvDocCode, tvPurpose, tvFlagReason, tvStatus;
            MaterialButton btnReview;

            VH(View v) {
                super(v);
                tvOrgName    = v.findViewById(R.id.tvOrgName);
                tvDocCode    = v.findViewById(R.id.tvDocCode);
                tvPurpose    = v.findViewById(R.id.tvPurpose);
                tvFlagReason = v.findViewById(R.id.tvFlagReason);
                tvStatus     = v.findViewById(R.id.tvStatus);
                btnReview    = v.findViewById(R.id.btnReview);
            }
        }
    }
}
