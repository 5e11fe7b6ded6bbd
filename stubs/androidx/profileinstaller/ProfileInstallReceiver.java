/*
 * Stand-in for androidx.profileinstaller's receiver (androidx is not served). This host has no
 * ART to compile a baseline profile with, so it only looks for the app's profile and reports,
 * through TaggedHolder.onResult, that it is missing or that the ART version is unsupported.
 */
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;

import unnamed.TaggedHolder;

public class ProfileInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaggedHolder result = new TaggedHolder(this, (byte) 2);
        try (InputStream profile = context.getAssets().open("dexopt/baseline.prof")) {
            result.onResult(3, null);
        } catch (IOException e) {
            result.onResult(6, e);
        }
    }
}
