/*
 * When called, runs one of five MainActivity actions chosen by kind, and always returns Unit.INSTANCE.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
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
                mainActivity.startUpdate();
                return Unit.INSTANCE;
            }
            case 1: {
                AppUpdater updater = mainActivity.updater();
                // The pending action is recorded as Settings before the unknown-sources screen for
                // this package opens.
                updater.pendingAction = PendingAction.Settings;
                mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + updater.app.getPackageName())));
                return Unit.INSTANCE;
            }
            case 2: {
                mainActivity.startUpdate();
                return Unit.INSTANCE;
            }
            case 3: {
                // Set before the coroutine launches; onState in TaggedHolder then stops showing
                // the update prompt.
                mainActivity.exitRequested = true;
                BuildersKt.launch(mainActivity.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LaunchFlowCoroutine(mainActivity, (byte) 2));
                return Unit.INSTANCE;
            }
            // Releases the browser binding, clears it, binds afresh and cancels any update; a
            // missing launcher throws the lateinit error instead.
            default: {
                BrowserLauncher browserLauncher = mainActivity.launcher;
                if (browserLauncher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("launcher");
                    throw null;
                }
                BrowserConnection connection = browserLauncher.connection;
                if (connection != null) {
                    // Unbinding can throw, for instance when the service is no longer bound, so
                    // the error is swallowed and the reset continues.
                    try {
                        browserLauncher.activity.unbindService(connection);
                    } catch (Throwable th) {
                    }
                }
                browserLauncher.connection = null;
                mainActivity.launcher = mainActivity.bindBrowser();
                mainActivity.cancelUpdate();
                return Unit.INSTANCE;
            }
        }
    }
}
