/*
 * Shows a startup screen that binds a browser for Custom Tabs, fetches release status from the
 * app's API, and draws update pages in code from the shared AppUpdater state. attachBaseContext
 * applies the saved language. onCreate reads the link from the intent, shows the logo, binds the
 * browser and starts a LaunchFlowCoroutine in the main-thread scope. loadStatus turns the fetched
 * release into a UiState, which showState renders as text, a progress bar and buttons. The wasOpened,
 * restarted and newIntentWhileOpen flags decide what back presses and onResume do once the screen
 * has been opened. onDestroy cancels the scope job and unbinds the browser service.
 */
package uz.qiy40.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import java.util.Locale
import unnamed.Action
import unnamed.ApiException
import unnamed.AppUpdater
import unnamed.Available
import unnamed.BackCallback
import unnamed.BrowserConnection
import unnamed.BrowserLauncher
import unnamed.BrowserSelection
import unnamed.ClickListener
import unnamed.CUSTOM_TABS_SERVICE
import unnamed.Checks
import unnamed.Downloading
import unnamed.FailedResult
import unnamed.FallbackBrowser
import unnamed.FirstCandidate
import unnamed.Idle
import unnamed.InstallClickListener
import unnamed.IntentLinks
import unnamed.LaunchFlowCoroutine
import unnamed.Language
import unnamed.NeedsInstallPermission
import unnamed.NoBrowser
import unnamed.PackageComparator
import unnamed.PendingAction
import unnamed.PreferredBrowser
import unnamed.Ready
import unnamed.SystemBarsPadding
import unnamed.ActivityCallback
import unnamed.ActionCallable
import unnamed.UiState
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uz.qiy40.app.api.AndroidRelease

class MainActivity : Activity() {

    /**
     * Every LaunchFlowCoroutine in this class is started in this main-dispatcher scope, and
     * onDestroy cancels its job.
     */
    @JvmField val scope = CoroutineScope(EmptyCoroutineContext + Dispatchers.Main)
    /**
     * Set by bindBrowser in onCreate; onDestroy unbinds its connection and clears it.
     */
    @JvmField var launcher: BrowserLauncher? = null
    lateinit var root: FrameLayout
    /**
     * Set only by cancelUpdate and saved in instance state. While it is true, handleBack finishes,
     * onResume skips update handling, and cancelUpdate returns at once.
     */
    @JvmField var wasOpened = false
    /**
     * Set by onRestart and cleared by onResume, but only on the branch where wasOpened is true.
     */
    var restarted = false
    /**
     * Marks a new intent that arrived after opening, so the next restart starts task 4 instead of
     * finishing.
     */
    var newIntentWhileOpen = false
    @JvmField var exitRequested = false
    /**
     * Holds the task started at the end of loadStatus, so cancelUpdate can cancel it.
     */
    var updateJob: Job? = null
    /**
     * Holds the latest task 1, so startUpdate can ignore clicks while it is still active.
     */
    var startUpdateJob: Job? = null
    @JvmField var dialog: AlertDialog? = null
    /**
     * Replaced by the link extracted from the intent in onCreate and in every onNewIntent.
     */
    var url = "https://app.example/"

    /**
     * Resources are bound to the context here, before onCreate, so the locale has to be swapped at
     * this point. If the stored "language" tag matches no Language entry, or is missing, the base
     * context is used unchanged. For example, a stored tag equal to an entry's tag wraps the
     * context in a configuration using that locale, so every later getString is localized.
     */
    override fun attachBaseContext(base: Context) {
        val prefs = base.getSharedPreferences("settings", MODE_PRIVATE)
        val code = Language.entries.firstOrNull {
            it.tag == prefs.getString("language", null)
        }
        super.attachBaseContext(
            if (code == null) base
            else base.createConfigurationContext(
                Configuration(base.resources.configuration).apply {
                    setLocale(Locale.forLanguageTag(code.tag))
                },
            ),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance whose saved state says it was already opened closes right away
        // instead of showing the splash again.
        if (savedInstanceState?.getBoolean(STATE_OPENED) == true) {
            finish()
            return
        }
        url = IntentLinks.extractUrl(intent)
        root = FrameLayout(this).apply { setBackgroundColor(0xFFFFF3E6.toInt()) }
        root.setOnApplyWindowInsetsListener(SystemBarsPadding())
        setContentView(root)
        root.removeAllViews()
        root.addView(
            ImageView(this).apply { setImageResource(R.drawable.logo) },
            FrameLayout.LayoutParams(dp(140), -2, Gravity.CENTER),
        )
        // Binding starts here, before any LaunchFlowCoroutine runs, so the launcher's ready signal
        // can complete.
        launcher = bindBrowser()
        // onBackInvokedDispatcher exists only from API 33; older versions reach handleBack through
        // onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, BackCallback(this))
        }
        scope.launch(block = LaunchFlowCoroutine(this, 3))
    }

    override fun onDestroy() {
        dismissDialog()
        // The scope job is cancelled first, then the Custom Tabs service is unbound. Errors from
        // unbindService are swallowed, and the connection is cleared so it is never unbound twice.
        val scopeJob = scope.coroutineContext[Job]
        if (scopeJob != null) {
            scopeJob.cancel()
            val launcher = this.launcher
            if (launcher != null) {
                val connection = launcher.connection
                if (connection != null) {
                    try {
                        launcher.activity.unbindService(connection)
                    } catch (ignored: Throwable) {
                    }
                }
                launcher.connection = null
            }
            super.onDestroy()
            return
        }
        error("Scope cannot be cancelled because it does not have a job: $scope")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        url = IntentLinks.extractUrl(intent)
        // The flag is raised only after opening; before that, the updated url alone is enough.
        if (wasOpened) newIntentWhileOpen = true
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Back is intercepted only before opening, for an optional update that has a non-Idle state
     * and a downloaded release. In that case exitRequested is set and task 2 is started.
     * Otherwise, including any forced update, the activity finishes.
     */
    fun handleBack() {
        val updater = updater()
        val showingState = !wasOpened &&
                !updater.isForcedUpdate() &&
                updater.progressFlow.value !is Idle &&
                updater.latestRelease.value != null

        if (showingState) {
            exitRequested = true
            scope.launch(block = LaunchFlowCoroutine(this, 2))
            return
        }
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Persists wasOpened so that onCreate can close a recreated instance.
        outState.putBoolean(STATE_OPENED, wasOpened)
    }

    override fun onRestart() {
        super.onRestart()
        restarted = true
    }

    override fun onResume() {
        super.onResume()

        // After opening, only a resume that follows onRestart acts: it starts task 4 if a new
        // intent came in meanwhile, and finishes otherwise.
        if (wasOpened) {
            if (restarted) {
                restarted = false
                when {
                    newIntentWhileOpen -> {
                        newIntentWhileOpen = false
                        scope.launch(block = LaunchFlowCoroutine(this, 4))
                    }

                    else -> finish()
                }
            }
            return
        }

        val updater = updater()
        val callback = ActivityCallback(this, 1)
        val updates = updater.progressFlow
        val pending = updater.pendingAction
        // The pending action is consumed once. For Settings, with a NeedsInstallPermission state
        // whose permission is now granted, the APK is installed directly. Otherwise the state is
        // rebuilt from the downloaded release (Ready when forced, Available otherwise), or left as
        // it is when there is none.
        if (pending != null) {
            updater.pendingAction = null
            val permissionState = updates.value as? NeedsInstallPermission
            if (pending == PendingAction.Settings &&
                permissionState != null &&
                updater.app.packageManager.canRequestPackageInstalls()
            ) {
                updater.installApk(permissionState.apk, callback)
                return
            }
            val release = updater.latestRelease.value
            if (release != null) {
                updates.value =
                    if (updater.isForcedUpdate()) Ready(release)
                    else Available(release)
            }
        }
    }

    /**
     * Browsers from the config, excluding this package, are sorted by PackageComparator(1). The
     * first default browser with Custom Tabs wins. Otherwise any Custom Tabs browser becomes
     * FirstCandidate, otherwise the first browser becomes FallbackBrowser, otherwise NoBrowser.
     * For example, if the default browser lacks Custom Tabs but the second one has it, the result
     * is FirstCandidate(second).
     */
    fun bindBrowser(): BrowserLauncher {
        val apps = (application as QiyApp).config.listApps(packageManager)
        val ownPackage = packageName
        val sorted = apps
            .filter { it.packageName != ownPackage }
            .sortedWith(PackageComparator(1))
        val preferred = sorted.firstOrNull { it.default && it.customTabs }
        val selection: BrowserSelection = if (preferred == null) {
            val candidate = sorted.firstOrNull { it.customTabs }
            if (candidate != null) {
                FirstCandidate(candidate.packageName)
            } else {
                val fallback = sorted.firstOrNull()
                if (fallback != null) FallbackBrowser(fallback.packageName) else NoBrowser
            }
        } else {
            PreferredBrowser(preferred.packageName)
        }

        val state = BrowserLauncher(this, selection)
        // Only PreferredBrowser and FirstCandidate get a bound service; the other selections
        // complete ready with null at once.
        val localCandidate = (selection as? PreferredBrowser)?.packageName
            ?: (selection as? FirstCandidate)?.packageName

        val ready = state.ready
        if (localCandidate == null) {
            ready.complete(null)
            return state
        }

        val cache = BrowserConnection(state)
        // runCatching turns the explicit-package check or any exception from bindService into
        // false. A failed bind also completes ready with null, so no service is recorded.
        // BIND_WAIVE_PRIORITY asks the system not to raise the browser process's priority to match
        // this app.
        val connected = runCatching {
            cache.appContext = applicationContext
            val binderIntent = Intent(CUSTOM_TABS_SERVICE)
            if (localCandidate.isEmpty()) {
                throw IllegalArgumentException("Service Intents must be explicit")
            }
            binderIntent.setPackage(localCandidate)
            bindService(binderIntent, cache, Context.BIND_AUTO_CREATE or Context.BIND_WAIVE_PRIORITY)
        }.getOrDefault(false)
        if (connected) {
            state.connection = cache
        } else {
            ready.complete(null)
        }

        return state
    }

    /**
     * An ApiException leaves the release null, which yields Idle and clears downloaded. Other
     * exceptions propagate to the caller.
     */
    suspend fun loadStatus() {
        val release = try {
            (application as QiyApp).apiClient.fetchStatus().android
        } catch (ignored: ApiException) {
            null
        }

        val updater = updater()
        val updates = updater.progressFlow
        val prefs = updater.prefs
        val askedCode = prefs.getInt("asked_code", -1).takeIf { it >= 0 }
        // Both values are read, only the asked code affects the result.
        prefs.getLong("asked_at", 0L)
        updater.clock()

        // Only releases with a version code above 1100 count as updates.
        var status: UiState = Idle
        // With versionCode 1120 and minCode 1150 the result is Ready whatever was asked. With
        // minCode 1050 it is Available, unless asked_code is 1120, in which case it stays Idle.
        if (release != null && Checks.isSupported(release)) {
            val code = release.versionCode
            if (code > 1100) {
                if (1100 < release.minCode) {
                    status = Ready(release)
                } else if (askedCode == null || askedCode != code) {
                    status = Available(release)
                }
            }
        }

        // The valid release is stored even when the status stays Idle because the user was already
        // asked.
        updater.latestRelease.value =
            if (release == null || !Checks.isSupported(release) || release.versionCode <= 1100) null
            else release

        // A running Downloading or NeedsInstallPermission state is never overwritten. Failed is
        // not replaced by Ready, and Available is not replaced by Idle. Every other combination
        // takes the new status.
        val current = updates.value
        if (current !is Downloading &&
            current !is NeedsInstallPermission &&
            (current !is FailedResult || status !is Ready) &&
            (status !is Idle || updates.value !is Available)
        ) {
            updates.value = status
        }

        updateJob = scope.launch(block = LaunchFlowCoroutine(this, 0))
    }

    /**
     * Repeated clicks are ignored while the previous task 1 is still active.
     */
    fun startUpdate() {
        val job = startUpdateJob
        if (job != null && job.isActive) return
        startUpdateJob = scope.launch(block = LaunchFlowCoroutine(this, 1))
    }

    /**
     * Runs only once, guarded by wasOpened: it cancels the loadStatus task, closes any dialog and
     * starts task 5.
     */
    fun cancelUpdate() {
        if (wasOpened) return
        wasOpened = true
        val job = updateJob
        if (job != null) {
            job.cancel()
        }
        dismissDialog()
        scope.launch(block = LaunchFlowCoroutine(this, 5))
    }

    /**
     * The cancel listener is removed before dismissing, and the reference is dropped; when there
     * is no dialog, nothing happens.
     */
    fun dismissDialog() {
        dialog?.setOnCancelListener(null)
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Replaces everything in root with a scrollable vertical column headed by the logo, tagged
     * with pageTag, and returns the column for callers to fill.
     */
    fun showPage(pageTag: String): LinearLayout {
        root.removeAllViews()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(24), dp(32), dp(24), dp(24))
            tag = pageTag
        }
        val logo = ImageView(this).apply { setImageResource(R.drawable.logo) }
        layout.addView(
            logo,
            LinearLayout.LayoutParams(dp(88), -2).apply { bottomMargin = dp(24) },
        )
        val scroll = ScrollView(this)
        scroll.addView(layout, FrameLayout.LayoutParams(-1, -2))
        root.addView(scroll, FrameLayout.LayoutParams(-1, -1))
        return layout
    }

    /**
     * The release comes from latestRelease, or else from a Ready state. If neither exists,
     * cancelUpdate runs and nothing is drawn. A forced update uses the required title and omits
     * the Later button.
     */
    fun showState(state: UiState) {
        val release = updater().latestRelease.value
            ?: (state as? Ready)?.release
            ?: run {
                cancelUpdate()
                return
            }

        val forced = updater().isForcedUpdate()
        val page = showPage(if (forced) "update.required" else "update.page")
        page.addView(
            text(getString(if (forced) R.string.update_required else R.string.update_new_version), 24f, bold = true)
        )
        page.addView(text(formatTitle(release), 16f, color = 0xFF574B40.toInt()))
        localizedNotes(release)?.let { notes ->
            page.addView(text(getString(R.string.update_whats_new), 17f, bold = true, topDp = 20))
            page.addView(text(notes, 16f))
        }
        when (state) {
            is Downloading -> {
                val total = state.total
                // For example, 5,242,880 of 10,485,760 bytes gives 50. An unknown or zero total
                // shows 0 rather than dividing by zero.
                val pct = if (total > 0L) (state.downloaded * 100L / total).toInt() else 0
                page.addView(
                    text(
                        getString(R.string.update_downloading) + " $pct%",
                        16f, topDp = 24, viewTag = "update.progress"
                    )
                )
                page.addView(
                    ProgressBar(
                        this,
                        null,
                        android.R.attr.progressBarStyleHorizontal
                    ).apply {
                        max = 100
                        progress = pct
                        progressTintList = ColorStateList.valueOf(0xFFFF5C1A.toInt())
                    },
                    LinearLayout.LayoutParams(-1, -2).apply {
                        topMargin = dp(8)
                    },
                )
            }

            is FailedResult -> {
                val reason = state.reason
                // Reasons 0 to 3 map to no space (with the required megabytes), damaged, network
                // and damaged again. Any other ordinal throws.
                val message = when (reason.ordinal) {
                    0 -> getString(R.string.update_no_space, updater().requiredMegabytes.toString())
                    1 -> getString(R.string.update_damaged)
                    2 -> getString(R.string.update_network)
                    3 -> getString(R.string.update_damaged)
                    else -> throw NoWhenBranchMatchedException()
                }
                page.addView(
                    text(message, 16f, color = 0xFFD91C2A.toInt(), topDp = 24, viewTag = "update.failure")
                )
                page.addView(button(getString(R.string.update_now), "update.now", true, ActionCallable(this, 0)))
            }

            is NeedsInstallPermission -> if (!updater().app.packageManager.canRequestPackageInstalls()) {
                page.addView(text(getString(R.string.update_allow), 16f, topDp = 24, viewTag = "update.allow"))
                page.addView(
                    button(getString(R.string.update_open_settings), "update.settings", true, ActionCallable(this, 1))
                )
            } else {
                page.addView(
                    button(getString(R.string.update_now), "update.now", true, InstallClickListener(this, state, 3))
                )
            }

            else -> page.addView(
                button(getString(R.string.update_now), "update.now", true, ActionCallable(this, 2))
            )
        }
        if (!forced) {
            page.addView(button(getString(R.string.update_later), "update.later", false, ActionCallable(this, 3)))
        }
    }

    /**
     * Uses the language of the first configured locale: ru and en map to themselves, and every
     * other language falls back to uz. A missing or blank note returns null, which hides the
     * "what's new" heading.
     */
    fun localizedNotes(release: AndroidRelease): String? {
        val notes = release.notes
        val language = resources.configuration.locales[0].language
        val key = when (language) {
            "ru" -> "ru"
            "en" -> "en"
            else -> "uz"
        }
        val value = notes[key] ?: return null
        val trimmed = value.trim()
        return if (trimmed.isNotEmpty()) trimmed else null
    }

    /**
     * The size is shown in mebibytes with one decimal, using the locale's separator; for example,
     * 15,728,640 bytes prints as 15.0 in English.
     */
    fun formatTitle(release: AndroidRelease): String {
        val size = String.format(resources.configuration.locales[0], "%.1f", release.bytes / 1048576.0)
        return getString(R.string.update_ready, release.versionName, size)
    }

    /**
     * Primary buttons get the orange tint and a 24dp top margin; secondary ones get the background
     * colour and 8dp. All buttons are full width and 56dp tall.
     */
    fun button(
        textValue: String,
        viewTag: String,
        primary: Boolean,
        action: Action,
    ): Button = Button(this).apply {
        text = textValue
        isAllCaps = false
        textSize = 17f
        setTextColor(0xFF111111.toInt())
        setBackgroundTintList(ColorStateList.valueOf(if (primary) 0xFFFF5C1A.toInt() else 0xFFFFF3E6.toInt()))
        tag = viewTag
        setOnClickListener(ClickListener(action))
        layoutParams = LinearLayout.LayoutParams(-1, dp(56)).apply { topMargin = dp(if (primary) 24 else 8) }
    }

    /**
     * The top gap is applied as padding inside the view, not as a layout margin.
     */
    fun text(
        textValue: String,
        sizeSp: Float,
        bold: Boolean = false,
        color: Int = 0xFF111111.toInt(),
        topDp: Int = 8,
        viewTag: String? = null,
    ): TextView {
        val view = TextView(this).apply {
            text = textValue
            setTextColor(color)
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, sizeSp)
            if (bold) setTypeface(Typeface.DEFAULT_BOLD)
            tag = viewTag
            setPadding(0, dp(topDp), 0, 0)
        }
        return view
    }

    /**
     * The result is truncated toward zero; for example, at density 2.75, dp(24) gives 66 and
     * dp(140) gives 385.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * Update state lives in the application's AppUpdater, so it outlives any single instance of
     * this activity.
     */
    fun updater(): AppUpdater = (application as QiyApp).updater

    companion object {
        private const val STATE_OPENED = "opened"
    }
}
