/*
 * Builds coroutine blocks that wait for a holder's pending work, which is read only when the block
 * runs.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

// Blocks that suspend until the holder's pending work has completed.
internal fun awaitPendingTask(holder: PendingHolder): suspend CoroutineScope.() -> Any? =
    { holder.pending.await() }

internal fun awaitPendingTaskAgain(holder: PendingHolder): suspend CoroutineScope.() -> Any? =
    { holder.pending.await() }
