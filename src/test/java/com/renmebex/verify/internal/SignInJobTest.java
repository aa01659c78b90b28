/*
 * Checks sign-in, a failed sign-in, sign-out and the APK download link, each starting from the
 * launcher activity and running against the PortalStub server. Session state is read through
 * SessionManager. Sign-out is checked on the device and also by calling the server's profile
 * endpoint with the old token.
 */
package com.renmebex.verify.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renmebex.verify.internal.activities.DashboardActivity;
import com.renmebex.verify.internal.activities.LoginActivity;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.internal.utils.Constants;
import com.renmebex.verify.internal.utils.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInJobTest extends StubTestBase {

    @Test
    public void signInShowsTheDashboardAndASecondStartSkipsTheForm() {
        DashboardActivity dashboard = signIn();
        assertEquals("Grace Achieng", text(dashboard, R.id.tvWelcome));
        assertEquals("REGISTRAR", text(dashboard, R.id.tvRole));

        // A saved session makes a second launch finish the login screen at once and start the
        // dashboard.
        LoginActivity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        LoginActivity login = launch();
        type(login, R.id.etUsername, "registrar");
        type(login, R.id.etPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The expected text is the app's error_login string. After it appears, the test checks
        // that nothing was started and no session was stored.
        waitUntil(() -> login.getString(R.string.error_login).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void signOutEndsTheServerSessionAndClearsTheBackStack() throws Exception {
        DashboardActivity dashboard = signIn();
        SessionManager session = new SessionManager(dashboard);
        String bearer = session.getBearerToken();
        dashboard.findViewById(R.id.btnLogout).performClick();

        waitUntil(dashboard::isFinishing);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the login screen replaces the
        // whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertFalse(session.isLoggedIn());
        // Logout removed the token from the stub's session map, and every endpoint except login
        // requires a known token, so the old bearer now gets 401.
        assertEquals(401, ApiClient.getService().getProfile(bearer).execute().code());
    }

    @Test
    public void downloadOpensTheLatestApk() {
        DashboardActivity dashboard = signIn();
        dashboard.findViewById(R.id.btnDownloadApk).performClick();
        // This is read with no wait, so the click must start the view intent synchronously.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Constants.APK_DOWNLOAD_URL, intent.getDataString());
    }
}
