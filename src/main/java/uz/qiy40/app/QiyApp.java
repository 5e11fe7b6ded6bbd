/*
 * Application subclass that, on process start, runs a one-time cleanup of app-private storage and
 * then prunes the update download folder. The cleanup runs only while the boolean
 * "native_app_forgotten" in the "settings" preferences is false. Afterwards onCreate builds an
 * AppUpdater and keeps it as updater. It then scans that updater's downloadDir and deletes any
 * file that does not look like an APK or partial APK with a version code above 1100.
 */
package uz.qiy40.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.AppLister;
import unnamed.AppUpdater;
import unnamed.LegacyKeys;
import unnamed.MatchHolder;

import uz.qiy40.app.api.ApiClient;

public final class QiyApp extends Application {

    public final ApiClient apiClient;
    public final AppLister config;
    /**
     * Null until onCreate runs. It is assigned there before the download folder is scanned, so any
     * code reading it must run after the application has been created.
     */
    public AppUpdater updater;

    public QiyApp() {
        this.apiClient = new ApiClient();
        this.config = AppLister.INSTANCE;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        SharedPreferences preferences = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Wipe stored files and preferences once, keeping downloaded updates.
        if (!preferences.getBoolean("native_app_forgotten", false)) {
            // Any throwable from the deletions is swallowed and the flag below is still written,
            // so a wipe that failed partway is not retried on later launches.
            try {
                File[] files = this.getNoBackupFilesDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        FilesKt.deleteRecursively(file);
                    }
                }
                File[] files2 = this.getFilesDir().listFiles();
                if (files2 != null) {
                    for (File file : files2) {
                        FilesKt.deleteRecursively(file);
                    }
                }
                // The name check is exact, so only a top-level cache entry called "updates"
                // survives. Every other entry in the cache directory is passed to
                // deleteRecursively.
                File[] files3 = this.getCacheDir().listFiles();
                if (files3 != null) {
                    for (File file : files3) {
                        if (!Intrinsics.areEqual(file.getName(), "updates")) {
                            FilesKt.deleteRecursively(file);
                        }
                    }
                }
                Iterator<String> iterator = LegacyKeys.PREFERENCE_NAMES.iterator();
                while (iterator.hasNext()) {
                    this.deleteSharedPreferences(iterator.next());
                }
            } catch (Throwable ignored) {
            }
            preferences.edit().putBoolean("native_app_forgotten", true).apply();
        }
        AppUpdater updater = new AppUpdater(this);
        this.updater = updater;
        File[] files = updater.downloadDir.listFiles();
        if (files != null) {
            // Delete downloaded APKs whose version code is not above 1100.
            for (File file : files) {
                // Example: "qiy40-1205.apk" yields group 1 "1205", code 1205 > 1100, and is kept.
                // "qiy40-1100.apk.part" yields 1100 and is deleted. A name the pattern does not
                // fully match, such as "other.txt", leaves code null and is deleted.
                Pattern pattern = Pattern.compile("qiy40-(\\d+)\\.apk(\\.part)?");
                String name = file.getName();
                Matcher matcher = pattern.matcher(name);
                Integer code = null;
                MatchHolder result = matcher.matches() ? new MatchHolder(matcher, name) : null;
                if (result != null) {
                    String string = result.getGroupValues().get(1);
                    if (string != null) {
                        code = StringsKt.toIntOrNull(string);
                    }
                }
                if (code != null && code > 1100) {
                    continue;
                }
                FilesKt.deleteRecursively(file);
            }
        }
    }
}
