package com.renmebex.verify.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.renmebex.verify.internal.activities.DashboardActivity;
import com.renmebex.verify.internal.activities.LoginActivity;
import com.renmebex.verify.internal.api.ApiClient;
import com.renmebex.verify.stub.PortalStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh stand-in portal, starting the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {

    protected PortalStub stub;

    @Before
    public void startStub() throws Exception {
        stub = new PortalStub(0, Paths.get("stubs/seed.json"));
        System.setProperty(ApiClient.BASE_PROPERTY, "http://127.0.0.1:" + stub.port() + "/api/v1/");
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Runs the main looper until the condition holds, as server replies arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for the server's reply");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs the main looper for half a second, long past a reply from the stand-in; `screen` opens nothing. */
    protected static void assertOpensNothing(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The activity that `from` started next, checked against the expected screen and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return started(from, expected).get();
    }

    /** As next, but the controller, to take the screen through pause and resume. */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /**
     * The screen that `scanner` opened for its check; the scanner then pauses under it and resumes
     * when the user comes back.
     */
    protected static <T extends Activity> T resultOf(ActivityController<?> scanner, Class<T> expected) {
        T result = next(scanner.get(), expected);
        scanner.pause().resume();
        return result;
    }

    /** Taps a dashboard card and returns the screen it opens. */
    protected static <T extends Activity> T open(DashboardActivity dashboard, int card, Class<T> screen) {
        return opened(dashboard, card, screen).get();
    }

    /** As open, but the controller. */
    protected static <T extends Activity> ActivityController<T> opened(DashboardActivity dashboard, int card, Class<T> screen) {
        dashboard.findViewById(card).performClick();
        return started(dashboard, screen);
    }

    /** The manifest's launcher activity, as the system would start it. */
    protected static LoginActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    protected static DashboardActivity signIn(String username, String password) {
        LoginActivity login = launch();
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(login, DashboardActivity.class);
    }

    protected static DashboardActivity signIn() {
        return signIn("registrar", "Verify#2026");
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown inside the view, one per line. */
    protected static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Clicks the first view inside `root` that shows exactly this text. */
    protected static boolean clickText(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    /** Hands a decoded QR text to the screen's scanner callback, as the camera decoder does. */
    protected static void scan(Activity activity, String qrText) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.barcodeScanner)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result(qrText, null, null, BarcodeFormat.QR_CODE), null));
    }
}
