package app.work

import app.lifts.CallbackTask
import app.lifts.DataUtils
import app.lifts.StravaUploader
import app.UiThread

import appcompat.FadeOutListener
import appcompat.SignInHost

import audio.AudioOutput
import audio.AudioOutputBuilder
import audio.FeedManager

import availability.ApiAvailability

import backend.CreationContext

import callbacks.ErrorTask

import codec.CodecSelector

import collection.ArrayMapBase

import core.InsetsHelper
import core.ModeRunnable
import core.ViewHelper

import crash.CrashController

import db.SqlQuery

import decoder.CryptoData

import di.DeferredProvider

import frames.FrameListener

import image.ImageRenderer

import inject.InstanceHolder
import inject.Provider

import invalidation.InvalidationCallback

import math.Vector3

import measurement.ContactRecord
import measurement.Interceptor
import measurement.MeasurementRuntime
import measurement.MiddleOutTrimmer

import mediacodec.CodecAdapter
import mediacodec.FrameRenderedCallback

import menu.Analytics
import menu.SupportMenu

import messaging.Rpc
import messaging.RpcContinuation
import messaging.RpcExecutors

import metadata.MetadataRenderer

import model.Dictionary

import motion.MotionRenderer

import persistence.FileStore
import persistence.ReportPersistence

import player.ComponentListener
import player.Renderer

import processing.AudioProcessor

import registry.TaskRegistry

import stacktrace.StackTraceTrimmer

import support.ContextHelper

import text.TextRenderer

import util.Checks

import video.VideoRenderer
import video.VideoRendererBuilder

import view.CloudSync

import android.content.Context
import android.database.Cursor
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import android.util.SparseIntArray
import android.view.ActionMode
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
 * Both slots are untyped, and each method casts them to the types of one use. A method called on a
 * holder built for another use throws ClassCastException.
 */
class ProxyHolder(@JvmField var primary: Any?, @JvmField var secondary: Any?) :
        Provider,
        CodecAdapter,
        Continuation<Any?, Any?>,
        OnCompleteListener<Any?>,
        SuccessContinuation<Any?, Any?>,
        Interceptor,
        Callback,
        StackTraceTrimmer {

    /** Reads the long value stored under the given preference key. */
    fun getLongPreference(key: String?): Long? {
        val acquire = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        acquire.bindString(1, key)
        val db = primary as WorkDatabase
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = db.query(acquire)
        try {
            // Null when no row matches or the stored value is SQL NULL.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            // The cursor is closed before the query goes back to the pool, even when reading
            // throws.
            cursor.close()
            acquire.release()
        }
    }

    /** Add a preference. */
    fun insertWithTransaction(preference: NetworkCallback) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        val db = primary as WorkDatabase
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (secondary as ProfileFragment).insert(preference)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun containsId(id: Int): Boolean {
        return (secondary as HashSet<Int>).contains(id)
    }

    /** Adds the id unless it is already present. */
    fun addId(id: Int) {
        if (containsId(id)) return
        (secondary as HashSet<Int>).add(id)
    }

    fun removeId(id: Int) {
        (secondary as HashSet<Int>).remove(id)
    }

    /** Resets the collection. Any previous elements are lost. */
    fun clearSparseArray() {
        (primary as SparseIntArray).clear()
    }

    /** Releases the cross-process file lock and closes its channel. */
    fun releaseLock() {
        // An IOException from release skips close. Either failure is only logged, never rethrown.
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * The wrapped callback is told first. Then any pending popup is cancelled, the mode view fades
     * out and actionMode is cleared.
     */
    fun finishActionMode(mode: CloudSync) {
        val wrapped = primary as ActionModeCallbackWrapper
        (wrapped.callback as ActionMode.Callback).onDestroyActionMode(wrapped.getActionModeWrapper(mode))
        val delegate: SignInHost = secondary as SignInHost
        if (delegate.actionModePopup != null) {
            // Removing the callback keeps a queued popup from showing after the mode has ended.
            delegate.window.decorView.removeCallbacks(delegate.showActionModePopup)
        }
        if (delegate.actionModeView != null) {
            // Any running fade is cancelled so two animations never drive the same view.
            delegate.fadeAnim?.cancel()
            val b: ModeRunnable = ViewHelper.animate(delegate.actionModeView)
            b.alpha(0.0f)
            delegate.fadeAnim = b
            b.setListener(FadeOutListener(this, 2))
        }
        delegate.actionMode = null
        InsetsHelper.requestApplyInsets(delegate.subDecor)
        delegate.updateBackCallbackState()
    }

    fun prepareActionMode(mode: CloudSync, menu: Menu): Boolean {
        InsetsHelper.requestApplyInsets((secondary as SignInHost).subDecor)
        val wrapped = primary as ActionModeCallbackWrapper
        val callback = wrapped.callback as ActionMode.Callback
        val modeWrapper = wrapped.getActionModeWrapper(mode)
        val menus = wrapped.menus as ArrayMapBase
        // Wrapped menus are cached per framework menu, so repeated prepares reuse one wrapper.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = Analytics(wrapped.context as Context, menu as SupportMenu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(modeWrapper, wrappedMenu)
    }

    /**
     * Failed tasks, and replies without a "google.messenger" key, are passed through unchanged. A
     * reply with that key causes the bundle to be sent again.
     */
    override fun then(task: Task<Any?>): Any? {
        val ravenTask: Rpc = primary as Rpc
        val bundle: Bundle = secondary as Bundle
        if (!task.isSuccessful) {
            return task
        }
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
     * Traces of at most 1024 frames are returned as they are. Longer ones get filters[0] only,
     * then the middle-out trimmer if still over 1024.
     */
    override fun getTrimmedStackTrace(trace: Array<StackTraceElement>): Array<StackTraceElement> {
        if (trace.size <= 1024) {
            return trace
        }
        val filters = primary as Array<StackTraceTrimmer>
        var trimmed = trace
        for (i in 0 until 1) {
            val filter = filters[i]
            if (trimmed.size <= 1024) {
                break
            }
            trimmed = filter.getTrimmedStackTrace(trace)
        }
        // Truncate the inner stack trace
        if (trimmed.size > 1024) {
            return (secondary as MiddleOutTrimmer).getTrimmedStackTrace(trimmed)
        }
        return trimmed
    }

    override fun onFailure(call: Call, e: IOException) {
        StravaUploader.postError(secondary as StravaUploader, e)
    }

    /**
     * Success needs both a 2xx code and no "error" key in the parsed body. Otherwise an ErrorTask
     * with the HTTP code is posted.
     */
    override fun onResponse(call: Call, response: Response) {
        val uploader = secondary as StravaUploader
        try {
            // A null body makes !! throw, which ends up in postError. use closes the body either
            // way.
            response.body!!.use { body ->
                val data = DataUtils.parse(body.string()) as Dictionary
                if (response.isSuccessful && !data.content.containsKey("error")) {
                    UiThread.mainHandler.post(CallbackTask(this, data, 8))
                } else {
                    UiThread.mainHandler.post(
                            ErrorTask(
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

        @JvmStatic
        fun toPointerCoords(event: MotionEvent, pointerId: Int): Vector3 {
            // pointerId must belong to a pointer in event, because findPointerIndex returns -1 for
            // an unknown id. Z is always 0.
            val pointerIndex = event.findPointerIndex(pointerId)
            return Vector3(
                    event.getX(pointerIndex),
                    event.getY(pointerIndex),
                    0f
            )
        }

        /**
         * Returns a holder of the channel and lock on filesDir/generatefid.lock, or null when it
         * can't be acquired.
         */
        @JvmStatic
        fun acquireCrossProcessLock(context: Context): ProxyHolder? {
            var td: FileChannel? = null
            var lock: FileLock? = null
            try {
                td = RandomAccessFile(File(context.filesDir, "generatefid.lock"), "rw").channel
                // FileChannel.lock blocks until this process holds an exclusive lock on the whole
                // file.
                lock = td.lock()
                return ProxyHolder(td, lock)
            } catch (e: Throwable) {
                // Only I/O failures, errors and overlapping locks are ignored.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e("CrossProcessLock", "encountered error while creating " + "and acquiring the lock, ignoring", e)
            }
            // Only reached on failure. Whatever was opened is released and closed, ignoring
            // further errors.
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
         * For colCount of 1 or more, this equals viewCount / colCount. For example, 7 views in 3
         * columns give 2 full rows. A colCount of 0 or less yields viewCount + 1.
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
            if (colCounter + 1 > colCount) {
                rowCount++
            }
            return rowCount
        }
    }

    /**
     * Below API 33 the codec is stopped first. From API 35 it is unregistered from the wrapper
     * even if stop throws, before release.
     */
    override fun release() {
        val codec: CellHolder? = secondary as CellHolder?
        val mediaCodec = primary as MediaCodec
        try {
            if (Build.VERSION.SDK_INT < 33) {
                mediaCodec.stop()
            }
        } finally {
            if (Build.VERSION.SDK_INT >= 35 && codec != null) codec.unregisterCodec(mediaCodec)
            mediaCodec.release()
        }
    }

    override fun queueSecureInputBuffer(index: Int, cryptoData: CryptoData, presentationTimeUs: Long, flags: Int) {
        (primary as MediaCodec).queueSecureInputBuffer(index, 0, cryptoData.frameworkInfo, presentationTimeUs, flags)
    }

    override fun setParameters(parameters: Bundle) {
        (primary as MediaCodec).setParameters(parameters)
    }

    /**
     * Arguments arrive as time, index, size and are reordered for MediaCodec, with offset always
     * 0.
     */
    override fun queueInputBuffer(presentationTimeUs: Long, index: Int, size: Int, flags: Int) {
        (primary as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    /**
     * Passing false drops the buffer without rendering it.
     */
    override fun discardOutputBuffer(index: Int) {
        (primary as MediaCodec).releaseOutputBuffer(index, false)
    }

    override fun detachOutputSurface() {
        (primary as MediaCodec).detachOutputSurface()
    }

    override fun flush() {
        (primary as MediaCodec).flush()
    }

    override fun getOutputFormat(): MediaFormat {
        return (primary as MediaCodec).outputFormat
    }

    override fun get(): Any? {
        val context = (primary as InstanceHolder).value as Context
        val mediaCodecAdapterFactory = (secondary as DeferredProvider).get()
        return CreationContext(context, mediaCodecAdapterFactory as CellHolder)
    }

    override fun releaseOutputBuffer(index: Int, renderTimeNs: Long) {
        (primary as MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    override fun dequeueInputBufferIndex(): Int {
        // A timeout of 0 returns at once, and -1 means no input buffer is free yet.
        return (primary as MediaCodec).dequeueInputBuffer(0L)
    }

    override fun dequeueOutputBufferIndex(info: MediaCodec.BufferInfo): Int {
        var index: Int
        // Skip "output buffers changed" notifications (-3)
        do {
            index = (primary as MediaCodec).dequeueOutputBuffer(info, 0L)
        } while (index == -3)
        // Other negative codes, such as -1 for none ready or -2 for a format change, go back to
        // the caller.
        return index
    }

    override fun setVideoScalingMode(mode: Int) {
        (primary as MediaCodec).setVideoScalingMode(mode)
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (primary as MediaCodec).getInputBuffer(index)
    }

    /**
     * The completed source is removed under delegate.lock so pending is never changed
     * concurrently.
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

    override fun setOnFrameRenderedListener(listener: FrameListener, handler: Handler) {
        (primary as MediaCodec).setOnFrameRenderedListener(
                FrameRenderedCallback(
                        this,
                        listener,
                        1
                ),
                handler
        )
    }

    /** Creates the array of Renderers. */
    fun createRenderers(
            handler: Handler,
            videoListener: ComponentListener,
            audioListener: ComponentListener,
            textOutput: ComponentListener,
            metadataOutput: ComponentListener,
    ): Array<Renderer> {
        val renderersList = ArrayList<Renderer>()
        val context = primary as Context
        val builder = VideoRendererBuilder(context)
        val extractorsFactory = secondary as CodecSelector
        builder.codecSelector = extractorsFactory
        // A joining time of 5000 ms is allowed, and drops are reported after 50 frames.
        builder.allowedJoiningTimeMs = 5000L
        builder.eventHandler = handler
        builder.eventListener = videoListener
        builder.maxDroppedFramesToNotify = 50
        // Each builder may build only once, so built is set only after its checks pass.
        Checks.checkState(!builder.built)
        val eventHandler = builder.eventHandler
        // Handler and listener must be given together or not at all
        Checks.checkState(eventHandler == null && builder.eventListener == null || eventHandler != null && builder.eventListener != null)
        builder.built = true
        renderersList.add(VideoRenderer(builder))
        val audioBuilder = AudioOutputBuilder(context)
        Checks.checkState(!audioBuilder.built)
        audioBuilder.built = true
        // An unset processor chain defaults to an empty AudioProcessor array.
        if (audioBuilder.processorChain == null) {
            audioBuilder.processorChain = CellHolder(arrayOf<AudioProcessor>())
        }
        if (audioBuilder.provider == null) {
            audioBuilder.provider = ContextHelper(context, 6)
        }
        val audiosink = AudioOutput(audioBuilder)
        renderersList.add(
                FeedManager(
                        primary as Context,
                        extractorsFactory,
                        handler,
                        audioListener,
                        audiosink
                )
        )
        val looper = handler.looper
        renderersList.add(TextRenderer(textOutput, looper))
        val metadataLooper = handler.looper
        renderersList.add(MetadataRenderer(metadataOutput, metadataLooper))
        renderersList.add(MetadataRenderer(metadataOutput, metadataLooper))
        renderersList.add(MotionRenderer())
        renderersList.add(ImageRenderer(CodecSelector(context, 0.toByte())))
        return renderersList.toTypedArray()
    }

    /**
     * A RemoteException is written to the measurement error log when the service has a runtime,
     * and dropped otherwise. Other exceptions propagate.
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
     * False deletes every cached crash report and completes unsentReportsHandled. True approves
     * data collection and continues on the background worker.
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
            // Deletes report files matching reportFilter in the root directory, then every file in
            // the reports, priority and native directories.
            val invalidFiles = FileStore.safeList((fileStore.rootDir as File).listFiles(CrashController.reportFilter)) as List<File>
            for (invalidFile in invalidFiles) {
                invalidFile.delete()
            }
            val eventFiles: FileStore = (rep.reportingCoordinator.reportPersistence as ReportPersistence).fileStore
            ReportPersistence.deleteFiles(FileStore.safeList((eventFiles.reportsDir as File).listFiles()))
            ReportPersistence.deleteFiles(FileStore.safeList((eventFiles.priorityReportsDir as File).listFiles()))
            ReportPersistence.deleteFiles(FileStore.safeList((eventFiles.nativeReportsDir as File).listFiles()))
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
        return (primary as Task<Any?>).onSuccessTask(
                rep.backgroundWorker.executor,
                x_2(this, 20)
        ) as Task<Any?>
    }

    /**
     * The flag only picks this overload, and arguments are stored swapped.
     */
    constructor(secondary: Any?, primary: Any?, swapped: Boolean) : this(primary, secondary)

    /**
     * From API 35, the codec is recorded when there is no loudness controller or the controller
     * accepts it. checkState fails if it was already recorded.
     */
    constructor(codec: MediaCodec, codecWrapper: CellHolder?) : this(codec as Any, codecWrapper) {
        if (Build.VERSION.SDK_INT >= 35 && codecWrapper != null) {
            val loudnessCodecController = codecWrapper.third as LoudnessCodecController?
            if (loudnessCodecController == null || loudnessCodecController.addMediaCodec(codec)) {
                Checks.checkState((codecWrapper.first as HashSet<MediaCodec>).add(codec))
            }
        }
    }

    constructor(tables: Array<String>, callback: InvalidationCallback?) : this(tables as Any, callback)

    /**
     * Variant 16 leaves secondary null. Any other value gets a CodecSelector.
     */
    constructor(context: Context, variant: Int) : this(
            context,
            if (variant == 16) null else CodecSelector(context, 0.toByte())
    )

    /**
     * Variant 14 pairs a SparseIntArray with ApiAvailability.INSTANCE. Others get two
     * SparseIntArrays.
     */
    constructor(variant: Int) : this(
            SparseIntArray(),
            if (variant == 14) ApiAvailability.INSTANCE else SparseIntArray()
    )

    constructor() : this(null, null)
}
