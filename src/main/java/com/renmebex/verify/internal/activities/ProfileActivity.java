/*
 * Shows the signed-in user's profile as one card on the shared list screen. loadData asks the
 * server for the profile and renders it. On a failed call, a non-2xx reply or a reply without
 * data, it builds a profile from values held by SessionManager and renders that instead, so each
 * path ends in render.
 */
package com.renmebex.verify.internal.activities;

import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.renmebex.verify.internal.R;
import com.renmebex.verify.internal.models.ProfileResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends InternalListActivity {

    @Override
    protected String screenTitle() { return "My Profile"; }

    @Override
    protected void loadData() {
        setLoading("Loading profile...");
        apiService.getProfile(token()).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                ProfileResponse body = response.body();
                // Unlike the approvals screen, no success flag is checked here: any 2xx reply with
                // data is rendered.
                if (response.isSuccessful() && body != null && body.data != null) {
                    render(body.data);
                } else {
                    renderLocalProfile();
                }
            }
            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                renderLocalProfile();
            }
        });
    }

    private void render(ProfileResponse.Profile profile) {
        layoutContent.removeAllViews();
        showContent();
        CardView card = card();
        LinearLayout box = vertical(18);
        box.addView(text(clean(profile.full_name), 18, R.color.navy, true));
        box.addView(text(clean(profile.role).toUpperCase(), 13, R.color.gold_deep, true));
        addRow(box, "Username", profile.username);
        addRow(box, "Email", profile.email);
        addRow(box, "User type", profile.user_type);
        addRow(box, "Last login", profile.last_login);
        card.addView(box);
        layoutContent.addView(card);
    }

    private void renderLocalProfile() {
        // Only name, username, email and role come from the session. User type and last login are
        // fixed texts.
        ProfileResponse.Profile profile = new ProfileResponse.Profile();
        profile.full_name = sessionManager.getFullName();
        profile.username = sessionManager.getUsername();
        profile.email = sessionManager.getEmail();
        profile.role = sessionManager.getRole();
        profile.user_type = "internal";
        profile.last_login = "Not available offline";
        render(profile);
    }
}
