/*
 * When called, runs one of five MainActivity actions chosen by kind, and always returns f1.o.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import uz.qiy40.app.MainActivity;

public final class ActionCallable implements Action {
    public final MainActivity activity;
    public final byte kind;

    public ActionCallable(MainActivity mainActivity, byte b) {
        this.kind = b;
        this.activity = mainActivity;
    }

    @Override // unnamed.Action
    public final Object call() {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            // Kinds 0 and 2 both start a new check.
            case 0: {
                int flag = MainActivity.DEFAULT_FLAG;
                mainActivity.startCheck();
                return f1.o;
            }
            case 1: {
                int flag = MainActivity.DEFAULT_FLAG;
                Updater updater = mainActivity.getUpdater();
                // The pending action is recorded as Settings before the unknown-sources screen for
                // this package opens.
                updater.installState = PendingAction.Settings;
                mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + updater.app.getPackageName())));
                return f1.o;
            }
            case 2: {
                int flag = MainActivity.DEFAULT_FLAG;
                mainActivity.startCheck();
                return f1.o;
            }
            case 3: {
                int flag = MainActivity.DEFAULT_FLAG;
                // Set before the coroutine launches; onState in TaggedHolder then stops showing
                // the update prompt.
                mainActivity.exitRequested = true;
                fc.k(mainActivity.scope, new ActivityCoroutine(mainActivity, null, (byte) 2));
                return f1.o;
            }
            // Releases the browser binding, clears it, binds afresh and cancels any update; a
            // missing launcher goes to gb.J instead.
            default: {
                BrowserLauncher browserLauncher = mainActivity.browserState;
                if (browserLauncher == null) {
                    gb.J("launcher");
                    throw null;
                }
                BrowserConnection connection = browserLauncher.connection;
                if (connection != null) {
                    // Unbinding can throw, for instance when the service is no longer bound, so
                    // the error is swallowed and the reset continues.
                    try {
                        browserLauncher.context.unbindService(connection);
                    } catch (Throwable th) {
                    }
                }
                browserLauncher.connection = null;
                mainActivity.browserState = mainActivity.bindBrowser();
                mainActivity.cancelUpdate();
                return f1.o;
            }
        }
    }
}
