/*
 * Robolectric tests of two start-up behaviours of the application object. The first clears the
 * settings flag native_app_forgotten, fills the files, no-backup and cache folders, and runs
 * onCreate. It expects all of that wiped except the two update downloads of release 1205, and the
 * flag then set, so a second onCreate leaves a new file alone. The second test sends the profile
 * install broadcast as an ordered broadcast and checks the final result code and the error logged
 * under ProfileInstaller.
 */
package uz.qiy40.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import androidx.profileinstaller.ProfileInstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QiyAppTest {

    /**
     * Creates the folder with its parents and an empty file in it. The results of mkdirs and
     * createNewFile are ignored, so a file that already exists is kept as it is.
     */
    static File touch(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    @Test
    public void firstStartWipesOnceAndScanKeepsOnlyNewerDownloads() throws IOException {
        QiyApp app = (QiyApp) AppHost.app();
        // commit writes synchronously, so the cleared flag is in place before onCreate reads it
        // and the call acts as a first start.
        app.getSharedPreferences("settings", 0).edit().putBoolean("native_app_forgotten", false).commit();
        File files = touch(new File(app.getFilesDir(), "web"), "cookies");
        File noBackup = touch(app.getNoBackupFilesDir(), "id");
        File cached = touch(new File(app.getCacheDir(), "http"), "entry");
        File updates = new File(app.getCacheDir(), "updates");
        for (String name : new String[] {"qiy40-1205.apk", "qiy40-1205.apk.part", "qiy40-1100.apk", "other.txt"}) touch(updates, name);

        app.onCreate();
        assertFalse(files.getParentFile().exists());
        assertFalse(noBackup.exists());
        assertFalse(cached.getParentFile().exists());
        String[] kept = updates.list();
        Arrays.sort(kept);
        // File.list gives no set order, hence the sort before comparing; the older 1100 download
        // and the unrelated name must be gone.
        assertArrayEquals(new String[] {"qiy40-1205.apk", "qiy40-1205.apk.part"}, kept);
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean("native_app_forgotten", false));

        // With the flag now true, the second onCreate must not wipe again, so a file made after
        // the first one survives.
        File later = touch(app.getFilesDir(), "later");
        app.onCreate();
        assertTrue(later.exists());
    }

    @Test
    public void profileInstallResultIsLoggedAndStored() {
        int[] code = {0};
        Intent intent = new Intent("androidx.profileinstaller.action.INSTALL_PROFILE").setClass(AppHost.app(), ProfileInstallReceiver.class);
        AppHost.app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                code[0] = getResultCode();
            }
        }, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, code[0]);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("ProfileInstaller").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("RESULT_BASELINE_PROFILE_NOT_FOUND", item.msg);
        assertTrue(item.throwable instanceof IOException);
    }
}
