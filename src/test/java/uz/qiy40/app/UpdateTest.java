/*
 * Robolectric tests of the update check, download and install, run against the local StatusServer
 * held in the inherited server field and fed from its data folder. Before each test a valid
 * release 1205 is served: the APK bytes, their length and SHA-256, and a URL on that server,
 * together with matching package facts and install permission. Each test then changes one input
 * (the status, the served file, the package name, the permission or the server itself), starts
 * MainActivity on a trip link, and checks the dialog, the required page, the failure text, the
 * install intent or the opened link.
 */
package uz.qiy40.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.DownloadRequest;
import unnamed.Downloading;
import unnamed.TaggedHolder;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends BackendTest {
    /**
     * Its length and hash become the release's declared size and sha256, so only these exact bytes
     * pass the check after download.
     */
    static final byte[] APK = "the new release of the app, as the stand-in backend serves it".getBytes(StandardCharsets.UTF_8);

    @Before
    public void goodRelease() throws Exception {
        Files.write(data.resolve("files/qiy40-1205.apk"), APK);
        // StatusServer puts its own address in place of ${base}. The tests bound the running app's
        // code: a release of 1100 shows nothing, so the code is at least 1100, and a minimum of
        // 1150 forces the update, so it is below 1150. A minimum of 1000 therefore keeps this
        // release optional.
        release(1205, 1000, APK.length, sha256(APK), "${base}/files/qiy40-1205.apk");
        AppHost.browser("session");
        // apkOfAnotherPackageIsDamagedAndDeleted changes only the package name given here to make
        // the downloaded file fail.
        AppHost.packageFacts(1205, "uz.qiy40.app", "app-key");
        shadowOf(AppHost.app().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    static MainActivity started() {
        MainActivity activity = AppHost.start("https://app.example/trip/7").get();
        // Waits for any of the three outcomes of a start: the update dialog, the required page or
        // the link having been opened. The assertion fails if none of them appears.
        assertTrue(AppHost.until(() -> AppHost.dialog() != null || AppHost.find(activity, "update.required") != null || activity.wasOpened));
        return activity;
    }

    static String text(MainActivity activity, String tag) {
        assertTrue(tag, AppHost.until(() -> AppHost.find(activity, tag) != null));
        return ((TextView) AppHost.find(activity, tag)).getText().toString();
    }

    @Test
    public void newerReleaseOffersOptionalUpdate() {
        started();
        assertEquals("A new version is available", shadowOf(AppHost.dialog()).getTitle().toString());
        // The size is shown in megabytes with one decimal; APK's few dozen bytes are far below
        // 0.05 MB, so they round to 0.0.
        assertEquals("Version 1.2.5, 0.0 MB\n\nWhat's new\nFixes", shadowOf(AppHost.dialog()).getMessage().toString());
    }

    @Test
    public void releaseNotAbove1100IsIdleAndOpensTheLink() throws Exception {
        // A release of 1100 is not newer than the running app, so the check stays idle and the
        // link opens at once.
        release(1100, 1000, APK.length, sha256(APK), "${base}/files/qiy40-1205.apk");
        started();
        assertNull(AppHost.dialog());
        assertEquals("https://app.example/trip/7", AppHost.opened().getDataString());
    }

    @Test
    public void badAnswerIsIdleAndOpensTheLink() throws Exception {
        // This status lacks required release fields such as version_name and sha256, which make
        // decoding throw (see ApiJsonTest); that failure must leave the app idle.
        Files.writeString(data.resolve("status.json"), "{\"android\":{\"version_code\":1205}}");
        started();
        assertNull(AppHost.dialog());
        assertEquals("https://app.example/trip/7", AppHost.opened().getDataString());
    }

    @Test
    public void noServerIsIdleAndOpensTheLink() throws Exception {
        server.close();
        try {
            started();
            assertNull(AppHost.dialog());
            assertEquals("https://app.example/trip/7", AppHost.opened().getDataString());
        } finally {
            // Restarts on the same data folder so server again refers to a running instance;
            // StatusServer binds port 0, so the new one may get another port.
            server = AppHost.backend(data);
        }
    }

    @Test
    public void laterRemembersTheReleaseAndOpensTheLink() {
        MainActivity activity = started();
        AppHost.press(activity, "dialog.later");
        assertEquals("https://app.example/trip/7", AppHost.opened().getDataString());
        SharedPreferences prefs = AppHost.app().getSharedPreferences("update", 0);
        // Later stores the offered code and the time it was asked; a second start with another
        // link then opens that link without asking about the same release again.
        assertEquals(1205, prefs.getInt("asked_code", -1));
        assertTrue(prefs.getLong("asked_at", 0) > 0);
        AppHost.start("https://app.example/trip/8");
        assertEquals("https://app.example/trip/8", AppHost.opened().getDataString());
        assertNull(AppHost.dialog());
    }

    @Test
    public void forcedUpdateShowsRequiredPageWithoutLater() throws Exception {
        // A minimum code of 1150 is above the running app's code, so the update is required: a
        // page instead of a dialog, with no later button.
        release(1205, 1150, APK.length, sha256(APK), "${base}/files/qiy40-1205.apk");
        MainActivity activity = started();
        assertEquals("Update required", ((TextView) ((android.view.ViewGroup) AppHost.find(activity, "update.required")).getChildAt(1)).getText());
        assertNotNull(AppHost.find(activity, "update.now"));
        assertNull(AppHost.find(activity, "update.later"));
        // Pushes progress straight into the updater's flow without downloading; 41 of 82 bytes is
        // shown as 50%.
        activity.updater().getProgressFlow().setValue(new Downloading(41, 82));
        assertEquals("Downloading… 50%", text(activity, "update.progress"));
    }

    @Test
    public void languageSettingChoosesStringsAndNotes() {
        AppHost.language("ru");
        started();
        assertEquals("Доступна новая версия", shadowOf(AppHost.dialog()).getTitle().toString());
        assertTrue(shadowOf(AppHost.dialog()).getMessage().toString().endsWith("Что нового\nИсправления"));
    }

    @Test
    public void updateNowDownloadsResumesChecksAndInstalls() throws Exception {
        File updates = new File(AppHost.app().getCacheDir(), "updates");
        updates.mkdirs();
        // A .part holding only the first 20 bytes imitates an interrupted download; the app must
        // fetch the rest and end with the whole file.
        Files.write(new File(updates, "qiy40-1205.apk.part").toPath(), java.util.Arrays.copyOf(APK, 20));
        MainActivity activity = started();
        AppHost.press(activity, "dialog.now");
        Intent install = AppHost.opened();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://uz.qiy40.app.files/updates/qiy40-1205.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading back through the content resolver goes through FileProvider.openFile; equal
        // hashes prove the resumed file is complete and in order.
        try (var in = AppHost.app().getContentResolver().openInputStream(install.getData())) {
            assertEquals(sha256(APK), sha256(in.readAllBytes()));
        }
        assertFalse(new File(updates, "qiy40-1205.apk.part").exists());
        // A second press reuses the finished file and sends the same URI.
        AppHost.press(activity, "update.now");
        assertEquals(install.getData(), AppHost.opened().getData());
    }

    @Test
    public void downloadAsksForTheRestWithRange() throws Exception {
        // baseUrl ends in /v1, so the replace turns it into the file's URL on the same server; the
        // last argument asks to start at byte 20.
        var response = new DownloadRequest(server.baseUrl().replace("/v1", "/files/qiy40-1205.apk"), new TaggedHolder((byte) 4), 20).send();
        assertEquals(20, response.getStartOffset());
        // StatusServer answers 206 with the bytes from 20 to the end, so the body is the APK's
        // length minus 20.
        assertEquals(APK.length - 20, response.getBody().readAllBytes().length);
    }

    @Test
    public void damagedDownloadFailsAndUpdateNowTriesAgain() throws Exception {
        Files.writeString(data.resolve("files/qiy40-1205.apk"), "something else of another length");
        MainActivity activity = started();
        AppHost.press(activity, "dialog.now");
        assertEquals("The downloaded file is damaged. Please try again.", text(activity, "update.failure"));
        Files.write(data.resolve("files/qiy40-1205.apk"), APK);
        AppHost.press(activity, "update.now");
        assertEquals("content://uz.qiy40.app.files/updates/qiy40-1205.apk", AppHost.opened().getDataString());
    }

    @Test
    public void tooLittleSpaceSaysHowManyMegabytes() throws Exception {
        // 2^50 bytes is 1,073,741,824 MB, more than the cache volume offers, so the space check
        // fails.
        long bytes = 1L << 50;
        release(1205, 1000, bytes, sha256(APK), "${base}/files/qiy40-1205.apk");
        MainActivity activity = started();
        AppHost.press(activity, "dialog.now");
        String message = text(activity, "update.failure");
        long megabytes = activity.updater().getRequiredMegabytes();
        long usable = new File(AppHost.app().getCacheDir(), "updates").getUsableSpace();
        // The reported figure must cover the size plus 50 MB less the usable space; with 10,240 MB
        // usable that is at least 1,073,741,824 + 50 - 10,240 = 1,073,731,634 MB.
        assertTrue(megabytes * 1048576 >= bytes + 50 * 1048576 - usable);
        assertEquals("Not enough space: " + megabytes + " MB more is needed.", message);
    }

    @Test
    public void serverDownGivesNetworkFailure() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port; once the socket is closed nothing listens there, so
        // the download cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        release(1205, 1000, APK.length, sha256(APK), "http://127.0.0.1:" + closedPort + "/qiy40-1205.apk");
        MainActivity activity = started();
        AppHost.press(activity, "dialog.now");
        assertEquals("Network error. Check your connection.", text(activity, "update.failure"));
    }

    @Test
    public void apkOfAnotherPackageIsDamagedAndDeleted() {
        AppHost.packageFacts(1205, "com.other.app", "app-key");
        MainActivity activity = started();
        AppHost.press(activity, "dialog.now");
        assertEquals("The downloaded file is damaged. Please try again.", text(activity, "update.failure"));
        assertFalse(new File(AppHost.app().getCacheDir(), "updates/qiy40-1205.apk").exists());
    }

    @Test
    public void withoutInstallPermissionSettingsThenInstall() {
        shadowOf(AppHost.app().getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<MainActivity> controller = AppHost.start("https://app.example/trip/7");
        MainActivity activity = controller.get();
        assertTrue(AppHost.until(() -> AppHost.dialog() != null));
        AppHost.press(activity, "dialog.now");
        assertEquals("Allow this app to install updates.", text(activity, "update.allow"));
        AppHost.press(activity, "update.settings");
        Intent settings = AppHost.opened();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:uz.qiy40.app", settings.getDataString());
        shadowOf(AppHost.app().getPackageManager()).setCanRequestPackageInstalls(true);
        // Granting the permission and passing through pause and resume, as on return from
        // settings, must carry on to the install intent.
        controller.pause().resume();
        assertEquals("content://uz.qiy40.app.files/updates/qiy40-1205.apk", AppHost.opened().getDataString());
    }
}
