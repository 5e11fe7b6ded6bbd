package uz.qiy40.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends BackendTest {
    @Before
    public void noRelease() throws Exception {
        // A status with no android release leaves the launch unblocked; the back test below
        // overwrites it with one.
        Files.writeString(data.resolve("status.json"), "{}");
    }

    @Test
    public void defaultBrowserWithSessionOpensTrustedWebActivity() {
        // "session" binds the Custom Tabs service to a Binder, so BrowserConnection completes
        // ready with a session.
        AppHost.browser("session");
        MainActivity activity = AppHost.start("https://app.example/trip/7").get();
        Intent intent = AppHost.opened();
        assertEquals("https://app.example/trip/7", intent.getDataString());
        assertEquals(AppHost.BROWSER, intent.getPackage());
        assertTrue(intent.getBooleanExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", false));
        // The splash parameters are there because the test service's filter declares the category
        // that SplashScreenCheck looks for.
        assertTrue(intent.hasExtra("androidx.browser.trusted.EXTRA_SPLASH_SCREEN_PARAMS"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutSessionOpensCustomTab() {
        // "tabs" declares the service action unbindable, so no session arrives and the link goes
        // to a Custom Tab instead.
        AppHost.browser("tabs");
        AppHost.start("https://app.example/trip/7");
        Intent intent = AppHost.opened();
        assertEquals("https://app.example/trip/7", intent.getDataString());
        assertEquals(AppHost.BROWSER, intent.getPackage());
        assertTrue(intent.getBooleanExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", false));
        assertFalse(intent.hasExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY"));
    }

    @Test
    public void browserWithoutCustomTabsGetsTheDefaultLinkAndActivityFinishes() {
        AppHost.browser("plain");
        MainActivity activity = AppHost.start(null).get();
        Intent intent = AppHost.opened();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app.example/", intent.getDataString());
        assertEquals(AppHost.BROWSER, intent.getPackage());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Finishing can follow the started intent only after more looper work, so it is polled
        // rather than read once.
        assertTrue(AppHost.until(activity::isFinishing));
    }

    @Test
    public void noBrowserShowsMessageAndRetryOpensOnceOneIsThere() {
        // No browser is installed here, so the retry button and message appear in place of a
        // launch.
        MainActivity activity = AppHost.start("https://app.example/trip/7").get();
        assertTrue(AppHost.until(() -> AppHost.find(activity, "launch.retry") != null));
        assertEquals("No browser was found to open the link.", ((TextView) ((android.view.ViewGroup) AppHost.find(activity, "launch.message")).getChildAt(1)).getText());
        AppHost.browser("plain");
        // The browser exists only from this point on, so the retry must look for installed apps
        // again to find it.
        AppHost.press(activity, "launch.retry");
        assertEquals("https://app.example/trip/7", AppHost.opened().getDataString());
    }

    @Test
    public void backDuringOptionalUpdateRemembersItAndOpensTheLink() throws Exception {
        // The size is nonzero and the SHA-256 has 64 characters; 1205 is the code that back must
        // store as asked_code.
        release(1205, 1000, 82, "a".repeat(64), "${base}/files/qiy40-1205.apk");
        AppHost.browser("plain");
        MainActivity activity = AppHost.start("https://app.example/trip/7").get();
        assertTrue(AppHost.until(() -> AppHost.dialog() != null));
        // Back counts as Later: the code is remembered, the dialog closes and the link opens.
        activity.onBackPressed();
        assertEquals("https://app.example/trip/7", AppHost.opened().getDataString());
        assertEquals(1205, AppHost.app().getSharedPreferences("update", 0).getInt("asked_code", -1));
        assertNull(AppHost.dialog());
    }

    @Test
    public void openedInstanceOpensNewIntentOnRestartElseFinishes() {
        AppHost.browser("session");
        ActivityController<MainActivity> controller = AppHost.start("https://app.example/trip/7");
        assertEquals("https://app.example/trip/7", AppHost.opened().getDataString());
        controller.pause().stop();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/trip/8")));
        // A new intent on restart opens its link, trip/8; the restart after that, with no new
        // intent, finishes instead.
        controller.restart().start().resume();
        assertEquals("https://app.example/trip/8", AppHost.opened().getDataString());
        controller.pause().stop().restart().start().resume();
        assertTrue(controller.get().isFinishing());
        ActivityController<MainActivity> recreated = AppHost.start("https://app.example/trip/9");
        AppHost.opened();
        // A recreated instance that has already opened its link finishes.
        assertTrue(recreated.recreate().get().isFinishing());
    }
}
