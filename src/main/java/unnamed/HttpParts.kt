/*
 * The small types that the HTTP internals (QueueRunner, FixedLengthSource,
 * TaggedHolder.read and its kinds), EmptyCoroutineContext and TaggedWeakReference are written
 * against, with the members they use.
 */
package unnamed

import java.io.IOException
import java.io.Serializable
import java.util.ArrayDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

interface Reader : Chainable {
    fun read(): Response?
}

interface ResultReceiver {
    fun onResult(code: Int, extra: Serializable?)

    fun onDiagnostic()
}

/** Collects UI states into onState. */
interface StateListener : FlowCollector<Any?> {
    /**
     * Flows reach onState through emit below, which calls it in the collecting coroutine, so each
     * state is handled before emit returns.
     */
    fun onState(obj: Any?)

    override suspend fun emit(value: Any?) = onState(value)
}

/**
 * A plain interface of this package, apart from kotlin.coroutines.CoroutineContext; get, minusKey
 * and fold take this package's Key and FoldOperation.
 */
interface CoroutineContext {
    fun get(key: Key): Element?

    fun minusKey(key: Key): CoroutineContext

    fun fold(initial: Any?, operation: FoldOperation): Any?

    fun plus(context: CoroutineContext): CoroutineContext
}

interface Element

interface Key

interface BinaryFunction

interface Referent

/**
 * queue stays null until something assigns it; the delay that runOnce returns is what
 * TaskRunner.afterRun decides on.
 */
abstract class Task(@JvmField val name: String) {
    @JvmField var queue: TaskQueue? = null

    /** Runs once; the delay in nanoseconds until the next run, or -1 for none. */
    abstract fun runOnce(): Long
}

class TaskQueue(@JvmField val name: String) {
    override fun toString() = name
}

class TaskRunner {
    @JvmField var busyCount = 0
    @JvmField val logger: Logger = Logger.getLogger(TaskRunner::class.java.name)
    private val ready = ArrayDeque<Task>()

    /**
     * Takes the oldest ready task first; only an empty queue lowers busyCount, by one for each
     * such call, and gives null.
     */
    fun nextTask(): Task? = ready.pollFirst() ?: run {
        busyCount--
        null
    }

    /**
     * The task goes back to the end of the queue only when its run completed and its delay is not
     * -1; the delay is not waited here, so 0 and 5000 both requeue it at once, while -1 or
     * completed=false drops it.
     */
    fun afterRun(task: Task, delayNanos: Long, completed: Boolean) {
        if (completed && delayNanos != -1L) ready.addLast(task)
    }

    companion object {
        @JvmField val INSTANCE = TaskRunner()
    }
}

class ConnectionCache(@JvmField val runner: TaskRunner) {
    @JvmField var noNewExchanges = false

    fun noNewExchanges() {
        noNewExchanges = true
    }
}

class Connection(@JvmField val pool: ConnectionCache) {
    companion object {
        @JvmField val ERROR = Phase.ERROR
    }
}

enum class Phase { COMPLETE, ERROR }

class Buffer

interface Source {
    fun read(byteCount: Long, sink: Buffer): Long
}

/**
 * read hands each call straight to the wrapped source; closed starts false and phase starts null
 * until finish records one.
 */
abstract class AbstractSource(@JvmField val owner: Connection, @JvmField val source: Source) : Source {
    @JvmField var closed = false
    @JvmField var phase: Phase? = null

    fun finish(phase: Phase) {
        this.phase = phase
    }

    override fun read(byteCount: Long, sink: Buffer): Long = source.read(byteCount, sink)
}

class Request

class Response

class Outcome(@JvmField val followUp: Request?, @JvmField val failure: Throwable?)

interface Step {
    fun isDone(): Boolean

    fun outcome(): Outcome

    fun fallback(): Outcome

    fun response(): Response
}

abstract class CallSequence : Chainable {
    /**
     * state is the sequence itself, and source() also returns this.
     */
    @JvmField val state = this
    @JvmField var canceled = false
    @JvmField val pending = ArrayDeque<Request>()

    abstract fun proceed(): Step

    abstract fun recover(failure: IOException?): Boolean

    override fun source(): Chainable = this
}

class NonRecoverableException(message: String) : IOException(message)

class NamedThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, name)
}

object Util {
    /** Milliseconds in the given seconds. */
    @JvmStatic
    fun checkDuration(seconds: Long): Int = TimeUnit.SECONDS.toMillis(seconds).toInt()

    /** Reads the source to its end. */
    @JvmStatic
    @Throws(IOException::class)
    fun discard(source: Source, timeoutMillis: Int): Boolean {
        // Asks for 8192 bytes at a time, each into a new Buffer, and returns true only once read
        // gives -1; an IOException from read leaves the loop.
        while (source.read(8192L, Buffer()) != -1L) continue
        return true
    }
}

/**
 * Both return Nothing, so a call can stand where any value is expected, such as after an elvis
 * operator.
 */
object Failures {
    @JvmStatic
    fun fail(message: String): Nothing = throw IOException(message)

    @JvmStatic
    fun failState(message: String): Nothing = throw IllegalStateException(message)
}

/** The serializer of AndroidRelease's notes. */
class LazyInit : () -> KSerializer<Map<String, String>> {
    /**
     * Keys and values are both strings, as in notes like {"uz": "Tuzatishlar", "en": "Fixes"}.
     */
    override fun invoke() = MapSerializer(String.serializer(), String.serializer())
}
