/*
 * Holds one value whose concrete type depends on the constructor and kind byte, and serves several
 * unrelated interfaces from it. Each method casts value to the type it needs, so it works only on
 * a matching holder: read and source want a CallSequence, onResult a ProfileInstallReceiver,
 * onState a MainActivity, removeHeader an ArrayList and startWithPermissions an Intent.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallReceiver;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import uz.qiy40.app.MainActivity;
import uz.qiy40.app.R;
import uz.qiy40.app.api.AndroidRelease;

public final class TaggedHolder implements Reader, ResultReceiver, StateListener {
    public final byte kind;
    public final Object value;

    /**
     * Kinds 1, 3, 4 and 8 build a map of capacity 16, a list of capacity 20, an HTTP client and an
     * insertion-ordered set; any other kind gets a ConnectionCache on the shared TaskRunner.
     */
    public TaggedHolder(byte b) {
        this.kind = b;
        switch (b) {
            case 1:
                this.value = new ConcurrentHashMap<>(16);
                return;
            case 3:
                this.value = new ArrayList<>(20);
                return;
            case 4: {
                ClientBuilder clientBuilder = new ClientBuilder();
                // The TimeUnit is only null-checked; both timeouts come from passing 20 and 60
                // through Util.checkDuration.
                TimeUnit timeUnit = TimeUnit.SECONDS;
                timeUnit.getClass();
                clientBuilder.connectTimeout = Util.checkDuration(20L);
                timeUnit.getClass();
                clientBuilder.readTimeout = Util.checkDuration(60L);
                this.value = new HttpClient(clientBuilder);
                return;
            }
            case 8:
                this.value = new LinkedHashSet<>();
                return;
            default: {
                TimeUnit.MINUTES.getClass();
                TaskRunner taskRunner = TaskRunner.INSTANCE;
                taskRunner.getClass();
                this.value = new ConnectionCache(taskRunner);
                return;
            }
        }
    }

    /**
     * Drives the CallSequence until a step yields a response, retrying after recoverable I/O
     * failures. An unfinished step's outcome may carry a follow-up request or a failure. A
     * follow-up is pushed to the front of pending for another pass. When the outcome has neither,
     * fallback supplies it.
     */
    @Override // unnamed.Reader
    public final Response read() {
        try {
            // Keeps the first I/O failure; later ones are added to it as suppressed, and the first is what is
            // thrown when recovery gives up.
            Throwable th = null;
            CallSequence callSequence = (CallSequence) this.value;
            while (!callSequence.state.canceled) {
                try {
                    Step proceed = callSequence.proceed();
                    if (!proceed.isDone()) {
                        Outcome outcome = proceed.outcome();
                        if (outcome.followUp == null && outcome.failure == null) {
                            outcome = proceed.fallback();
                        }
                        Request request = outcome.followUp;
                        Throwable th2 = outcome.failure;
                        // An IOException failure here is caught below and recovered like a thrown
                        // one; any other throwable reaches the outer handler.
                        if (th2 != null) {
                            throw th2;
                        }
                        if (request != null) {
                            callSequence.pending.addFirst(request);
                            continue;
                        }
                    }
                    return proceed.response();
                } catch (IOException e) {
                    if (th == null) {
                        th = e;
                    } else {
                        th.addSuppressed(e);
                    }
                    // A non-recoverable failure or a refused recover(null) ends the loop by
                    // rethrowing the first recorded failure, not necessarily e.
                    if (e instanceof NonRecoverableException) {
                        throw th;
                    }
                    if (!callSequence.recover(null)) {
                        throw th;
                    }
                }
            }
            // Reached only once the sequence's state is marked canceled, before the first pass or
            // after a recovery.
            Failures.fail("Canceled");
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Names the profile install result code, logs it under the ProfileInstaller tag and stores it
     * on the wrapped receiver. Codes 6, 7 and 8 log as errors with serializable cast to Throwable,
     * so those need one. Other codes log at debug, and an unlisted code such as 9 logs an empty
     * message.
     */
    @Override // unnamed.ResultReceiver
    public final void onResult(int i, Serializable serializable) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", str);
        } else {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(i);
    }

    @Override // unnamed.ResultReceiver
    public final void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Updates the wrapped activity for a new UI state, doing nothing once wasOpened is set. Any
     * state other than Available first dismisses the current dialog, so the update prompt stays up
     * only while the state is Available.
     */
    @Override // unnamed.StateListener
    public final void onState(Object obj) {
        UiState uiState = (UiState) obj;
        MainActivity mainActivity = (MainActivity) this.value;
        if (mainActivity.wasOpened) {
            return;
        }
        if (!(uiState instanceof Available)) {
            mainActivity.dismissDialog();
        }
        if (Intrinsics.areEqual(uiState, Idle.INSTANCE)) {
            mainActivity.cancelUpdate();
        } else if (uiState instanceof Available) {
            if (mainActivity.exitRequested) {
                return;
            }
            AndroidRelease androidRelease = ((Available) uiState).release;
            Dialog dialog = mainActivity.dialog;
            // A prompt already showing is left alone, so repeated Available states do not stack
            // dialogs.
            if (dialog == null || !dialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setTitle(R.string.update_new_version);
                String formatTitle = mainActivity.formatTitle(androidRelease);
                String localizedNotes = mainActivity.localizedNotes(androidRelease);
                // The message is the title and, when localized notes exist, a what's-new heading
                // with the notes, joined by a blank line; without notes the second entry is null.
                builder.setMessage(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{formatTitle, localizedNotes != null ? mainActivity.getString(R.string.update_whats_new) + "\n" + localizedNotes : null}), "\n\n", "", "", -1, "...", null));
                builder.setPositiveButton(R.string.update_now, new UpdateDialogListener(mainActivity, (byte) 1));
                builder.setNegativeButton(R.string.update_later, new UpdateDialogListener(mainActivity, (byte) 0));
                builder.setOnCancelListener(new UpdateCancelListener(mainActivity));
                mainActivity.dialog = builder.show();
            }
        } else if (uiState instanceof Ready) {
            mainActivity.showState(uiState);
        } else if (uiState instanceof Downloading) {
            mainActivity.showState(uiState);
        } else if (uiState instanceof NeedsInstallPermission) {
            // With install permission already granted the APK install starts at once; the state is
            // shown either way.
            if (mainActivity.updater().app.getPackageManager().canRequestPackageInstalls()) {
                mainActivity.updater().installApk(((NeedsInstallPermission) uiState).apk, new ActivityCallback(mainActivity, (byte) 2));
            }
            mainActivity.showState(uiState);
        } else if (uiState instanceof FailedResult) {
            mainActivity.showState(uiState);
        } else {
            Checks.unreachable(uiState);
            throw null;
        }
    }

    @Override
    public final CallSequence source() {
        return (CallSequence) this.value;
    }

    /**
     * Starts the wrapped Intent after granting its package URI access. The grant is read only
     * (flag 1), or read and write (flag 3) when this side holds both; a check result of 0 means
     * granted.
     */
    public final void startWithPermissions(MainActivity activity) {
        Intent intent = (Intent) this.value;
        Iterator<Uri> it = ((List<Uri>) Collections.EMPTY_LIST).iterator();
        while (it.hasNext()) {
            activity.grantUriPermission(intent.getPackage(), it.next(), 1);
        }
        Iterator<Uri> it2 = ((List<Uri>) Collections.EMPTY_LIST).iterator();
        while (it2.hasNext()) {
            Uri next = it2.next();
            if (activity.checkCallingOrSelfUriPermission(next, 1) == 0) {
                if (activity.checkCallingOrSelfUriPermission(next, 2) == 0) {
                    activity.grantUriPermission(intent.getPackage(), next, 3);
                } else {
                    activity.grantUriPermission(intent.getPackage(), next, 1);
                }
            }
        }
        activity.startActivity(intent, null);
    }

    /**
     * Treats the list as alternating name and value entries and removes each pair whose name
     * matches, ignoring case. After a removal the index steps back two so the pair that slid into
     * place is checked. For [a,1,b,2,a,3] and a, the list becomes [b,2,a,3], then [b,2].
     */
    public final void removeHeader(String str) {
        int i = 0;
        while (true) {
            ArrayList arrayList = (ArrayList) this.value;
            if (i >= arrayList.size()) {
                return;
            }
            if (str.equalsIgnoreCase((String) arrayList.get(i))) {
                arrayList.remove(i);
                arrayList.remove(i);
                i -= 2;
            }
            i += 2;
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 10:
                StringBuilder sb = new StringBuilder("<");
                sb.append((String) this.value);
                sb.append('>');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public TaggedHolder(Intent intent) {
        this.kind = (byte) 12;
        this.value = intent;
    }

    public TaggedHolder(Object obj, byte b) {
        this.kind = b;
        this.value = obj;
    }

    public TaggedHolder(NamedThreadFactory namedThreadFactory) {
        this.kind = (byte) 11;
        // Zero core threads, no bound and a SynchronousQueue hand each task to an idle thread or a
        // new one; idle threads end after 60 seconds.
        this.value = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), namedThreadFactory);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
