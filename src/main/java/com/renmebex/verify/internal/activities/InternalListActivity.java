/*
 * Base for list screens. It inflates a shared layout, wires the back and refresh buttons, sets the
 * title from screenTitle, and then calls loadData, which each subclass implements with its own
 * request. Subclasses switch between a single status text and built content: setLoading and
 * setEmpty clear the container and show a message, while showContent hides that text before the
 * subclass adds cards built with the card, vertical, text and addRow helpers.
 */
package com.renmebex.verify.internal.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.api.ApiService;
import com.renmebex.verify.internal.utils.SessionManager;

abstract class InternalListActivity extends AppCompatActivity {

    protected ApiService apiService;
    protected SessionManager sessionManager;
    protected LinearLayout layoutContent;
    protected TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_list);

        sessionManager = new SessionManager(this);
        apiService = ApiClient.getService();

        layoutContent = findViewById(R.id.layoutContent);
        tvEmpty = findViewById(R.id.tvEmpty);

        TextView title = findViewById(R.id.tvTitle);
        title.setText(screenTitle());

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        MaterialButton btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(v -> loadData());

        // loadData runs last in onCreate, so it can rely on apiService, sessionManager and the
        // views already being set. It runs again on each refresh tap.
        loadData();
    }

    protected abstract String screenTitle();
    protected abstract void loadData();

    /**
     * Both this method and setEmpty drop any cards already shown, so a refresh starts from the
     * status text alone.
     */
    protected void setLoading(String message) {
        layoutContent.removeAllViews();
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(message);
    }

    protected void setEmpty(String message) {
        layoutContent.removeAllViews();
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(message);
    }

    /**
     * Only hides the status text; callers add their own views afterwards.
     */
    protected void showContent() {
        tvEmpty.setVisibility(View.GONE);
    }

    protected void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected String token() {
        return sessionManager.getBearerToken();
    }

    protected CardView card() {
        CardView card = new CardView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, dp(12));
        card.setLayoutParams(params);
        card.setRadius(dp(10));
        card.setCardElevation(dp(3));
        card.setCardBackgroundColor(getResources().getColor(R.color.white));
        return card;
    }

    protected LinearLayout vertical(int paddingDp) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(paddingDp), dp(paddingDp), dp(paddingDp), dp(paddingDp));
        return box;
    }

    protected TextView text(String value, int sizeSp, int colorRes, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(value == null || value.trim().isEmpty() ? "-" : value);
        tv.setTextSize(sizeSp);
        tv.setTextColor(getResources().getColor(colorRes));
        tv.setPadding(0, dp(2), 0, dp(2));
        if (bold) tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        return tv;
    }

    protected void addRow(LinearLayout box, String label, String value) {
        box.addView(text(label + ": " + clean(value), 13, R.color.grey_text, false));
    }

    /**
     * Uses the same blank rule as text(), but applies it to a value before it is joined into a
     * longer string, where text() would no longer see the blank part. For example, addRow("Email",
     * null) yields "Email: -".
     */
    protected String clean(String value) {
        return value == null || value.trim().isEmpty() ? "-" : value;
    }

    protected int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 12dp at density 2.625 is
        // 31.5, which becomes 32.
        return (int) (value * density + 0.5f);
    }
}
