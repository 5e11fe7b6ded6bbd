/*
 * The host's part of a run under Robolectric, shared by StartApp and the tests: browsers and
 * package facts registered as a device would have them, the activity started from a link, the
 * main looper driven until the app is done, and the screen described.
 */
package uz.qiy40.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StatusServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

final class AppHost {
    static final String BROWSER = "com.example.browser";
    static final String TABS = "android.support.customtabs.action.CustomTabsService";

    private AppHost() {}

    /** Starts the stand-in backend on a data folder and points the app's API at it. */
    static StatusServer backend(Path data) throws IOException {
        StatusServer server = new StatusServer(data);
        System.setProperty("qiy40.baseUrl", server.baseUrl());
        return server;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a browser: "plain" opens links only, "tabs" also has a Custom Tabs service that
     * cannot be bound, "session" has one that binds; "none" installs nothing.
     */
    static void browser(String kind) {
        if (kind.equals("none")) return;
        ComponentName activity = new ComponentName(BROWSER, BROWSER + ".Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        links.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, links);
        if (kind.equals("plain")) return;
        ComponentName service = new ComponentName(BROWSER, BROWSER + ".Tabs");
        IntentFilter tabs = new IntentFilter(TABS);
        tabs.addCategory("androidx.browser.trusted.category.TrustedWebActivitySplashScreensV1");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app().getPackageManager()).addIntentFilterForService(service, tabs);
        if (kind.equals("session")) {
            shadowOf(app()).setComponentNameAndServiceForBindService(service, new Binder());
        } else {
            shadowOf(app()).declareActionUnbindable(TABS);
        }
    }

    /**
     * Robolectric reads no package facts from an APK file: the host gives the downloaded file of
     * release code the package name and signature given here, and the installed app "app-key".
     */
    static void packageFacts(int code, String packageName, String key) {
        File apk = new File(new File(app().getCacheDir(), "updates"), "qiy40-" + code + ".apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.setLongVersionCode(code);
        archive.signingInfo = signed(key);
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signingInfo = signed("app-key");
    }

    private static SigningInfo signed(String key) {
        SigningInfo info = new SigningInfo();
        shadowOf(info).setSignatures(new Signature[] {new Signature(key.getBytes())});
        return info;
    }

    static void language(String tag) {
        app().getSharedPreferences("settings", 0).edit().putString("language", tag).commit();
    }

    static ActivityController<MainActivity> start(String link) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds, or for at most ten seconds. */
    static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the app run for the given time. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() >= end);
    }

    /** The next intent the app starts, waited for. */
    static Intent opened() {
        if (!until(() -> shadowOf(app()).peekNextStartedActivity() != null)) throw new AssertionError("nothing was started");
        return nextStarted();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static View find(MainActivity activity, String tag) {
        return activity.root.findViewWithTag(tag);
    }

    /** The tagged page, its texts and buttons, and an open dialog, a line each. */
    static List<String> screen(MainActivity activity) {
        List<String> lines = new ArrayList<>();
        if (activity.isFinishing()) lines.add("finished");
        walk(activity.root, lines);
        AlertDialog dialog = dialog();
        if (dialog != null) {
            lines.add("dialog: " + shadowOf(dialog).getTitle());
            lines.add("  message: " + shadowOf(dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    lines.add("  button [" + (which == AlertDialog.BUTTON_POSITIVE ? "dialog.now" : "dialog.later") + "] " + button.getText());
                }
            }
        }
        return lines;
    }

    private static void walk(View view, List<String> lines) {
        if (view instanceof Button) {
            lines.add("button [" + view.getTag() + "] " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            lines.add("text" + (view.getTag() == null ? "" : " [" + view.getTag() + "]") + " " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            if (view.getTag() != null) lines.add("page " + view.getTag());
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), lines);
        }
    }

    /** Clicks the button with that tag, or the open dialog's dialog.now or dialog.later. */
    static void press(MainActivity activity, String name) {
        AlertDialog dialog = dialog();
        if (dialog != null && name.startsWith("dialog.")) {
            dialog.getButton(name.equals("dialog.now") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            return;
        }
        View view = find(activity, name);
        if (view == null) throw new IllegalArgumentException("no button " + name);
        view.performClick();
    }
}
