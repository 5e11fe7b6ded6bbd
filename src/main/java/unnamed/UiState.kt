/*
 * Update states that AppUpdater.progressFlow holds and MainActivity draws, the reasons a download
 * can fail (MainActivity maps their ordinals 0 to 3) and the action a resume is waiting for.
 */
package unnamed

import uz.qiy40.app.api.AndroidRelease
import java.io.File

interface UiState

object Idle : UiState

data class Available(@JvmField val release: AndroidRelease) : UiState

data class Ready(@JvmField val release: AndroidRelease) : UiState

data class Downloading(val downloaded: Long, val total: Long) : UiState

data class NeedsInstallPermission(@JvmField val apk: File) : UiState

enum class FailureReason { NoSpace, Damaged, Network, NotOurs }

enum class PendingAction { Settings, Installer }
