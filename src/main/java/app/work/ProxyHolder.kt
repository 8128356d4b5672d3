/*
 * ProxyHolder keeps two untyped slots, primary and secondary, and each method casts them to the
 * types it needs, so which methods an instance can serve depends on what its constructor stored.
 * Depending on the slots, it acts as a pass-through MediaCodec adapter, a Room reader and writer
 * for preferences, the holder of a cross-process file lock, a set of integer ids, a Play services
 * Task continuation and completion listener, an OkHttp callback, or a stack-trace trimmer. A
 * method called on slots of the wrong type throws ClassCastException. The companion builds lock
 * holders and computes pointer and row values without touching the slots.
 */
package app.work

import app.lifts.CallbackTask
import app.lifts.DataUtils
import app.lifts.StravaUploader
import app.lifts.ResortApplication

import androidx.appcompat.view.ActionMode

import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer

import com.google.android.gms.common.GoogleApiAvailabilityLight

import backend.CreationContext

import tasks.ResultTask

import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

import androidx.room.EntityInsertionAdapter

import androidx.work.impl.model.Preference

import crash.CrashController

import androidx.room.RoomSQLiteQuery

import androidx.media3.decoder.CryptoInfo

import di.DeferredProvider

import androidx.media3.exoplayer.image.ImageDecoder

import androidx.media3.exoplayer.image.ImageRenderer

import inject.InstanceHolder
import inject.Provider

import androidx.room.InvalidationTracker

import com.google.ar.sceneform.math.Vector3

import measurement.ContactRecord
import measurement.Interceptor
import measurement.MeasurementRuntime
import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter

import androidx.media3.exoplayer.metadata.MetadataOutput

import messaging.Rpc
import messaging.RpcContinuation
import messaging.RpcExecutors

import androidx.media3.exoplayer.metadata.MetadataRenderer

import model.Dictionary

import androidx.media3.exoplayer.video.spherical.CameraMotionRenderer

import persistence.FileStore
import persistence.ReportPersistence

import androidx.media3.exoplayer.Renderer

import androidx.media3.exoplayer.audio.AudioRendererEventListener

import registry.TaskRegistry

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy

import androidx.media3.exoplayer.text.TextOutput

import androidx.media3.exoplayer.text.TextRenderer

import androidx.media3.exoplayer.video.VideoRendererEventListener

import androidx.media3.exoplayer.video.MediaCodecVideoRenderer

import android.content.Context
import android.database.Cursor
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.os.RemoteException
import android.util.Log
import android.util.SparseIntArray
import android.view.Menu
import android.view.MotionEvent
import android.view.Surface

import androidx.work.impl.WorkDatabase

import com.google.android.gms.internal.measurement.zzda
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.ar.sceneform.rendering.x_2

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * No tag records which role an instance plays, so a caller must know what was stored in primary
 * and secondary before calling a method that casts them; both slots are var and can be reassigned
 * later.
 */
class ProxyHolder(@JvmField var primary: Any?, @JvmField var secondary: Any?) :
        Provider,
        MediaCodecAdapter,
        Continuation<Any?, Any?>,
        OnCompleteListener<Any?>,
        SuccessContinuation<Any?, Any?>,
        Interceptor,
        Callback,
        StackTraceTrimmingStrategy {

    /** Reads the long value stored under the given preference key. */
    fun getLongPreference(key: String?): Long? {
        // The query has one bind slot. It is taken from Room's pool here and handed back by
        // release in the finally block.
        val acquire = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        acquire.bindString(1, key)
        val db = primary as WorkDatabase
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = db.query(acquire)
        try {
            // Null is returned both when no row has the key and when the row's long_value is SQL
            // NULL. Only the first row is read.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            // The cursor is closed before the query is released, so the pooled query is reused
            // only after its results are no longer read.
            acquire.release()
        }
    }

    /** Add a preference. */
    fun insertWithTransaction(preference: Preference) {
        val db = primary as WorkDatabase
        db.assertNotSuspendingTransaction()
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back. Secondary must be the insertion adapter for Preference.
        db.beginTransaction()
        try {
            (secondary as EntityInsertionAdapter<Preference>).insert(preference)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Secondary must be a HashSet<Int> for containsId, addId and removeId.
     */
    fun containsId(id: Int): Boolean {
        return (secondary as HashSet<Int>).contains(id)
    }

    /** Adds the id unless it is already present. */
    fun addId(id: Int) {
        if (containsId(id)) return
        (secondary as HashSet<Int>).add(id)
    }

    /**
     * Removing an id that is not present leaves the set unchanged.
     */
    fun removeId(id: Int) {
        (secondary as HashSet<Int>).remove(id)
    }

    /** Resets the collection. Any previous elements are lost. */
    fun clearSparseArray() {
        (primary as SparseIntArray).clear()
    }

    /** Releases the cross-process file lock and closes its channel. */
    fun releaseLock() {
        // The lock is released before its channel is closed. If release throws IOException, close
        // is not reached, and the error is only logged and not rethrown.
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * An action mode ends: the wrapped callback is told (AppCompat's callback wrapper).
     */
    fun finishActionMode(mode: ActionMode) {
        (primary as ActionMode.Callback).onDestroyActionMode(mode)
    }

    /**
     * Returns the wrapped callback's answer, which tells AppCompat whether the menu was changed.
     */
    fun prepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return (primary as ActionMode.Callback).onPrepareActionMode(mode, menu)
    }

    /**
     * Primary is the Rpc and secondary the request bundle. A failed task is handed back unchanged.
     * On success, a reply that carries the "google.messenger" key makes the same bundle go out
     * again through sendRequest, and that new task, with RpcContinuation applied on the direct
     * executor, becomes the result.
     */
    override fun then(task: Task<Any?>): Any? {
        val ravenTask: Rpc = primary as Rpc
        val bundle: Bundle = secondary as Bundle
        if (!task.isSuccessful) {
            return task
        }
        // The reply may be null. In that case no second request is sent and the original task is
        // returned.
        val messengerReply = task.result as Bundle?
        if (messengerReply != null && messengerReply.containsKey("google.messenger")) {
            return ravenTask.sendRequest(bundle).onSuccessTask(
                    RpcExecutors.direct,
                    RpcContinuation.instance
            )
        }
        return task
    }

    /**
     * Traces of 1024 frames or fewer are returned as they are. Longer traces go first through the
     * strategy in primary. If the result is still longer than 1024, the MiddleOutStrategy in
     * secondary cuts it down. Example: a 1500-frame trace that the filter brings down to 900 is
     * returned at 900, and one the filter brings down to 1100 goes on to middle-out.
     */
    override fun getTrimmedStackTrace(trace: Array<StackTraceElement>): Array<StackTraceElement> {
        if (trace.size <= 1024) {
            return trace
        }
        val filters = primary as Array<StackTraceTrimmingStrategy>
        var trimmed = trace
        // The range 0 until 1 runs exactly once, so only the first element of filters is used, and
        // the array must hold at least one.
        for (i in 0 until 1) {
            val filter = filters[i]
            if (trimmed.size <= 1024) {
                break
            }
            trimmed = filter.getTrimmedStackTrace(trace)
        }
        // Truncate the inner stack trace
        if (trimmed.size > 1024) {
            return (secondary as MiddleOutStrategy).getTrimmedStackTrace(trimmed)
        }
        return trimmed
    }

    /**
     * A transport failure, such as a lost connection or a timeout, goes to the uploader through
     * postError.
     */
    override fun onFailure(call: Call, e: IOException) {
        StravaUploader.postError(secondary as StravaUploader, e)
    }

    /**
     * The body is read in full as a string, parsed into a Dictionary and closed by use. The
     * request counts as a success only with a 2xx status and no "error" key in the parsed content.
     * In that case a CallbackTask is posted. Otherwise a ResultTask carrying the data and the HTTP
     * code is posted. A null body, a parse failure or a failed cast is caught and sent to
     * postError.
     */
    override fun onResponse(call: Call, response: Response) {
        val uploader = secondary as StravaUploader
        try {
            response.body!!.use { body ->
                val data = DataUtils.parse(body.string()) as Dictionary
                if (response.isSuccessful && !data.content.containsKey("error")) {
                    // Both outcomes are posted to the main-thread handler, so the follow-up work
                    // runs on the main thread and not on OkHttp's callback thread.
                    ResortApplication.mainHandler.post(CallbackTask(this, data, 8))
                } else {
                    ResortApplication.mainHandler.post(
                            ResultTask(
                                    data,
                                    response.code,
                                    6
                            )
                    )
                }
            }
        } catch (e: Exception) {
            StravaUploader.postError(uploader, e)
        }
    }

    companion object {

        /**
         * The pointer id is turned into the pointer's current index before the coordinates are
         * read, because a pointer's index can change as other pointers go down or up. z is always
         * 0.
         */
        @JvmStatic
        fun toPointerCoords(event: MotionEvent, pointerId: Int): Vector3 {
            // findPointerIndex returns -1 when the event does not contain this id.
            val pointerIndex = event.findPointerIndex(pointerId)
            return Vector3(
                    event.getX(pointerIndex),
                    event.getY(pointerIndex),
                    0f
            )
        }

        /**
         * Opens generatefid.lock in the app's files directory and blocks until it holds an
         * exclusive lock on the whole file. On success, the channel goes in primary and the lock
         * in secondary, which is the layout releaseLock expects. An IOException, an Error or an
         * OverlappingFileLockException is logged, whatever was obtained is let go, and null is
         * returned.
         */
        @JvmStatic
        fun acquireCrossProcessLock(context: Context): ProxyHolder? {
            var td: FileChannel? = null
            var lock: FileLock? = null
            try {
                td = RandomAccessFile(File(context.filesDir, "generatefid.lock"), "rw").channel
                lock = td.lock()
                return ProxyHolder(td, lock)
            } catch (e: Throwable) {
                // Only I/O failures, errors and overlapping locks are ignored.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e("CrossProcessLock", "encountered error while creating " + "and acquiring the lock, ignoring", e)
            }
            // This cleanup is reached only on the failure path, because success returns inside the
            // try. Either reference may still be null, depending on which step failed.
            try {
                lock?.release()
            } catch (e: IOException) {
                // Doesn't matter.
            }
            try {
                td?.close()
            } catch (e: IOException) {
                // Doesn't matter.
            }
            return null
        }

        /**
         * For colCount of 1 or more, the result is viewCount / colCount rounded down. With 7 views
         * and 3 columns, rows close at views 3 and 6, and 1 view is left over, so the result is 2.
         */
        @JvmStatic
        fun countFullRows(viewCount: Int, colCount: Int): Int {
            var rowCount = 0
            var colCounter = 0

            for (i in 0 until viewCount) {
                colCounter++
                if (colCounter == colCount) {
                    rowCount++
                    colCounter = 0
                } else if (colCounter > colCount) {
                    rowCount++
                    colCounter = 1
                }
            }
            // After the loop, colCounter is always below colCount when colCount is positive, so
            // this branch adds a row only when colCount is 0 or negative. In that case every view
            // and this step each add one row, giving viewCount + 1.
            if (colCounter + 1 > colCount) {
                rowCount++
            }
            return rowCount
        }
    }

    /**
     * Below API 33 the codec is stopped first, and it is released even if stop throws.
     */
    override fun release() {
        // Release sits in finally, and an exception from stop still reaches the caller after the
        // codec has been released.
        val mediaCodec = primary as MediaCodec
        try {
            if (Build.VERSION.SDK_INT < 33) {
                mediaCodec.stop()
            }
        } finally {
            mediaCodec.release()
        }
    }

    /**
     * The framework CryptoInfo held inside media3's CryptoInfo is what gets passed to the codec.
     * The index should be one returned by dequeueInputBufferIndex.
     */
    override fun queueSecureInputBuffer(index: Int, offset: Int, cryptoInfo: CryptoInfo, presentationTimeUs: Long, flags: Int) {
        (primary as MediaCodec).queueSecureInputBuffer(index, offset, cryptoInfo.frameworkCryptoInfo, presentationTimeUs, flags)
    }

    override fun setParameters(parameters: Bundle) {
        (primary as MediaCodec).setParameters(parameters)
    }

    override fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (primary as MediaCodec).queueInputBuffer(index, offset, size, presentationTimeUs, flags)
    }

    override fun releaseOutputBuffer(index: Int, render: Boolean) {
        (primary as MediaCodec).releaseOutputBuffer(index, render)
    }

    fun detachOutputSurface() {
        (primary as MediaCodec).detachOutputSurface()
    }

    override fun flush() {
        (primary as MediaCodec).flush()
    }

    override fun getOutputFormat(): MediaFormat {
        return (primary as MediaCodec).outputFormat
    }

    /**
     * This adapter never asks its caller to reconfigure the codec.
     */
    override fun needsReconfiguration(): Boolean {
        return false
    }

    override fun getMetrics(): PersistableBundle {
        return (primary as MediaCodec).metrics
    }

    /**
     * Primary must be an InstanceHolder whose value is a Context, and secondary a DeferredProvider
     * whose product is a CellHolder. Each call builds a new CreationContext.
     */
    override fun get(): Any? {
        val context = (primary as InstanceHolder).value as Context
        val mediaCodecAdapterFactory = (secondary as DeferredProvider).get()
        return CreationContext(context, mediaCodecAdapterFactory as CellHolder)
    }

    override fun releaseOutputBuffer(index: Int, renderTimeNs: Long) {
        (primary as MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    /**
     * A timeout of 0 makes this a poll. It returns at once, with MediaCodec.INFO_TRY_AGAIN_LATER
     * when no input buffer is free.
     */
    override fun dequeueInputBufferIndex(): Int {
        return (primary as MediaCodec).dequeueInputBuffer(0L)
    }

    override fun dequeueOutputBufferIndex(info: MediaCodec.BufferInfo): Int {
        var index: Int
        // Skip "output buffers changed" notifications (-3)
        do {
            // Other negative codes, such as format changed or try again later, are returned to the
            // caller. Info holds buffer details only when a real index comes back.
            index = (primary as MediaCodec).dequeueOutputBuffer(info, 0L)
        } while (index == -3)
        return index
    }

    override fun setVideoScalingMode(mode: Int) {
        (primary as MediaCodec).setVideoScalingMode(mode)
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (primary as MediaCodec).getInputBuffer(index)
    }

    /**
     * When the registered task finishes, successful or not, its completion source is taken out of
     * the registry's pending collection. Holding the registry's lock keeps this removal from
     * racing other threads that use pending.
     */
    override fun onComplete(task: Task<Any?>) {
        val delegate: TaskRegistry = primary as TaskRegistry
        val registeredTaskCompletionSource: TaskCompletionSource<*> = secondary as TaskCompletionSource<*>
        synchronized(delegate.lock) { delegate.pending.remove(registeredTaskCompletionSource) }
    }

    override fun setOutputSurface(surface: Surface) {
        (primary as MediaCodec).setOutputSurface(surface)
    }

    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return (primary as MediaCodec).getOutputBuffer(index)
    }

    /**
     * The framework reports the raw MediaCodec. The lambda reports this adapter instead, so the
     * listener sees the object it was registered on. Callbacks arrive on the given handler's
     * thread.
     */
    override fun setOnFrameRenderedListener(listener: MediaCodecAdapter.OnFrameRenderedListener, handler: Handler) {
        (primary as MediaCodec).setOnFrameRenderedListener(
                { _, presentationTimeUs, nanoTime -> listener.onFrameRendered(this, presentationTimeUs, nanoTime) },
                handler
        )
    }

    /** Creates the array of Renderers. */
    fun createRenderers(
            handler: Handler,
            videoListener: VideoRendererEventListener,
            audioListener: AudioRendererEventListener,
            textOutput: TextOutput,
            metadataOutput: MetadataOutput,
    ): Array<Renderer> {
        // Renderers are built in a fixed order: video, audio, text, metadata, camera motion,
        // image. Primary must be a Context and secondary a non-null MediaCodecSelector. The video
        // renderer gets 5000 ms allowed joining time and reports dropped frames after every 50.
        val renderersList = ArrayList<Renderer>()
        val context = primary as Context
        val extractorsFactory = secondary as MediaCodecSelector
        renderersList.add(MediaCodecVideoRenderer(context, extractorsFactory, 5000L, handler, videoListener, 50))
        val audioBuilder = DefaultAudioSink.Builder(context)
        // The builder's own checks run in build(), which may be called only once.
        val audiosink = audioBuilder.build()
        renderersList.add(
                MediaCodecAudioRenderer(
                        primary as Context,
                        extractorsFactory,
                        handler,
                        audioListener,
                        audiosink
                )
        )
        // Text and metadata renderers deliver their output on the handler's looper.
        val looper = handler.looper
        renderersList.add(TextRenderer(textOutput, looper))
        val metadataLooper = handler.looper
        renderersList.add(MetadataRenderer(metadataOutput, metadataLooper))
        renderersList.add(MetadataRenderer(metadataOutput, metadataLooper))
        renderersList.add(CameraMotionRenderer())
        renderersList.add(ImageRenderer(ImageDecoder.Factory.DEFAULT, null))
        return renderersList.toTypedArray()
    }

    /**
     * Forwards an event to the interceptor in primary. A RemoteException from that call is
     * swallowed. It is written to the measurement error log only when the service's runtime field
     * is non-null, and checkInitialized is run on the record first.
     */
    fun logEventSafely(type: String?, name: String?, params: Bundle, timestamp: Long) {
        try {
            (primary as zzda).zze(type, name, params, timestamp)
        } catch (e: RemoteException) {
            val appMeasurement: MeasurementRuntime? = (secondary as AppMeasurementDynamiteService).a
            if (appMeasurement != null) {
                val record: ContactRecord = appMeasurement.contactRecord
                MeasurementRuntime.checkInitialized(record)
                record.errorLog.log(
                        e,
                        "Event interceptor threw exception"
                )
            }
        }
    }

    /**
     * Handles the send-or-delete decision for cached crash reports. False deletes report files
     * matching reportFilter in the root directory, empties the reports, priority and native report
     * directories, completes unsentReportsHandled, and returns a finished null task. True approves
     * data collection by completing approvalSource, then chains onto the Task in primary.
     */
    override fun then(result: Any?): Task<Any?> {
        val b1: Boolean = result as Boolean
        val rep: CrashController = secondary as CrashController
        if (!b1) {
            if (Log.isLoggable(
                            "FirebaseCrashlytics",
                            2
                    )
            ) {
                Log.v(
                        "FirebaseCrashlytics",
                        "Deleting cached crash reports...",
                        null
                )
            }
            val fileStore: FileStore = rep.fileStore
            val invalidFiles = FileStore.safeList((fileStore.rootDir as File).listFiles(CrashController.reportFilter)) as List<File>
            for (invalidFile in invalidFiles) {
                invalidFile.delete()
            }
            val eventFiles: FileStore = (rep.reportingCoordinator.reportPersistence as ReportPersistence).fileStore
            ReportPersistence.deleteFiles(FileStore.safeList((eventFiles.reportsDir as File).listFiles()))
            ReportPersistence.deleteFiles(FileStore.safeList((eventFiles.priorityReportsDir as File).listFiles()))
            ReportPersistence.deleteFiles(FileStore.safeList((eventFiles.nativeReportsDir as File).listFiles()))
            // trySetResult does not throw when the source is already complete, so a repeated
            // decision is harmless here.
            rep.unsentReportsHandled.trySetResult(null)
            return Tasks.forResult<Any?>(null)
        }
        if (Log.isLoggable(
                        "FirebaseCrashlytics",
                        3
                )
        ) {
            Log.d(
                    "FirebaseCrashlytics",
                    "Sending cached crash reports...",
                    null
            )
        }
        val b: Boolean = b1
        val arbiter = rep.dataCollectionArbiter
        if (!b) {
            throw IllegalStateException("An invalid data collection token was used.")
        }
        (arbiter.approvalSource as TaskCompletionSource<Any?>).trySetResult(null)
        // The next step runs on the background worker's executor, and only if the Task in primary
        // succeeds.
        return (primary as Task<Any?>).onSuccessTask(
                rep.backgroundWorker.executor,
                x_2(this, 20)
        ) as Task<Any?>
    }

    /**
     * Takes the slot values in reverse order. The swapped flag only selects this overload, and its
     * value is not read.
     */
    constructor(secondary: Any?, primary: Any?, swapped: Boolean) : this(primary, secondary)

    /**
     * A synchronous codec adapter for the codec.
     */
    constructor(codec: MediaCodec) : this(codec as Any, null)

    /**
     * Primary holds the table-name array and secondary the invalidation observer, which may be
     * null.
     */
    constructor(tables: Array<String>, callback: InvalidationTracker.Observer?) : this(tables as Any, callback)

    /**
     * Variant 16 leaves secondary null. Any other value gets the default codec selector.
     */
    constructor(context: Context, variant: Int) : this(
            context,
            if (variant == 16) null else MediaCodecSelector.DEFAULT
    )

    /**
     * Variant 14 pairs a SparseIntArray with GoogleApiAvailabilityLight's instance. Others get two
     * SparseIntArrays.
     */
    constructor(variant: Int) : this(
            SparseIntArray(),
            if (variant == 14) GoogleApiAvailabilityLight.getInstance() else SparseIntArray()
    )

    /**
     * Both slots start null, so any method here that casts a slot throws until the slots are
     * assigned.
     */
    constructor() : this(null, null)
}
