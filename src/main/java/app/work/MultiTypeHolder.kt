package app.work

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.WorkDatabase_Impl
import com.google.android.filament.Engine
import com.google.android.filament.gltfio.ResourceLoader
import com.google.android.gms.internal.auth.zze
import com.google.android.gms.internal.measurement.zzo
import com.google.api.client.util.StreamingContent
import com.google.ar.sceneform.rendering.EngineInstance
import com.google.ar.sceneform.rendering.T_2
import com.google.ar.sceneform.rendering.g0
import com.google.ar.sceneform.rendering.x_2
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Constructor
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import app.lifts.StravaUploader
import app.lifts.CallbackTask
import app.lifts.DataUtils
import app.lifts.ResortApplication
import model.Dictionary
import tasks.ResultTask
import U.S_2
import U.a0_2
import U.b0_2
import U.c0_2
import U.n0_2

/**
 * Each instance plays one role, chosen by its constructor and recorded in kind; methods cast
 * primary and secondary to that role's types, so calling a method of another role fails with a
 * cast error.
 */
class MultiTypeHolder : F0.g_2, Z0.i, M0.s_2, P2.h_2, T5.b_2, U.t_2, StreamingContent, zzo, Callback {
    val kind: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(primary: Any?, secondary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    constructor(primary: String?, kind: Int, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    constructor(value: String?) {
        kind = 13
        primary = "LibraryVersion"
        // An empty string is stored as null, the same as no value.
        secondary = if (value != null && value.length > 0) value else null
    }

    constructor(primary: WorkDatabase_Impl) {
        kind = 0
        this.primary = primary
        secondary = EntityAdapter(primary, 3)
    }

    constructor(builder: T_2, context: Context, uri: Uri) {
        kind = 14
        primary = builder
        val task = builder.a_4
        // Checked before any field of the task is set, so a task of the wrong type is left
        // unchanged.
        if (task !is g0) {
            throw IllegalStateException("Expected task type l")
        }
        secondary = task
        task.c = ResourceLoader(EngineInstance.a().b as Engine)
        task.d = com.google.ar.sceneform.rendering.k_2(uri, 0)
        task.a = context.applicationContext
        builder.i.a()
    }

    constructor() {
        kind = 16
        val outputStream: OutputStream = ByteArrayOutputStream(512)
        primary = outputStream
        secondary = DataOutputStream(outputStream)
    }

    constructor(content: StreamingContent, encoding: m0.n_2) {
        kind = 18
        primary = content
        secondary = encoding
    }

    constructor(adjuster: D0.E_2) {
        kind = 3
        primary = adjuster
        secondary = D0.y_2()
    }

    constructor(context: Context) {
        kind = 2
        val factory = A.g_2()
        primary = context.applicationContext
        secondary = factory
    }

    constructor(source: t4.b_2) {
        kind = 20
        secondary = HashSet<Any?>()
        primary = source
    }

    constructor(secondary: X0.c_2) {
        kind = 11
        this.secondary = secondary
    }

    constructor(list: I4.Y_2, indices: IntArray) {
        kind = 1
        primary = I4.H_2.p(list)
        secondary = indices
    }

    /**
     * controllerCompat is not kept; secondary stays null for this kind.
     */
    constructor(controller: WindowInsetsController, controllerCompat: F5.f_2) {
        kind = 10
        primary = controller
    }

    constructor(pager: ViewPager) {
        kind = 15
        secondary = pager
        primary = Rect()
    }

    constructor(loader: I0.e_2) {
        kind = 12
        primary = loader
        secondary = AtomicBoolean(false)
    }

    // Scans the buffered bytes for pack headers and compares their timestamps with the target.
    override fun b(input: Z0.o_2, targetTimestamp: Long): Z0.h_2 {
        val position = input.position
        // The search window is at most 20000 bytes, fewer near the end: at position 990000 of
        // 1000000 it is 10000.
        val bytesToSearch = Math.min(20000L, input.length - position).toInt()
        val buffer = secondary as D0.y_2
        buffer.F(bytesToSearch)
        input.p(buffer.a, 0, bytesToSearch)
        var lastPackEnd = -1
        var lastTimestampOffset = -1
        // This value marks "no timestamp seen yet" here and "unknown time" in the results.
        var lastTimestamp = -9223372036854775807L
        while (buffer.a() >= 4) {
            // Advances one byte at a time until the four bytes at the read position form the
            // header start code.
            if (G1.z_2.a(buffer.a, buffer.b) != 442) {
                buffer.J(1)
                continue
            }
            buffer.J(4)
            val scr = G1.A_2.c(buffer)
            if (scr != -9223372036854775807L) {
                val timestamp = (primary as D0.E_2).b(scr)
                if (timestamp > targetTimestamp) {
                    // The first header is already past the target, so the result carries its time
                    // with -1 and the search position.
                    if (lastTimestamp == -9223372036854775807L) {
                        return Z0.h_2(timestamp, -1, position)
                    }
                    // Seek back to the offset of the last header that was not past the target.
                    return Z0.h_2(-9223372036854775807L, 0, position + lastTimestampOffset)
                }
                // A header less than 100000 timestamp units before the target is close enough to
                // seek to directly.
                if (100000L + timestamp > targetTimestamp) {
                    val found = position + buffer.b
                    return Z0.h_2(-9223372036854775807L, 0, found)
                }
                lastTimestampOffset = buffer.b
                lastTimestamp = timestamp
            }
            val limit = buffer.c
            // Skips the rest of the pack; jumps to the limit when it is cut off.
            run skipPack@{
                if (buffer.a() < 10) {
                    buffer.I(limit)
                } else {
                    buffer.J(9)
                    val stuffingLength = buffer.w() and 7
                    if (buffer.a() < stuffingLength) {
                        buffer.I(limit)
                    } else {
                        buffer.J(stuffingLength)
                        if (buffer.a() >= 4) {
                            if (G1.z_2.a(buffer.a, buffer.b) == 443) {
                                buffer.J(4)
                                val headerLength = buffer.C()
                                if (buffer.a() < headerLength) {
                                    buffer.I(limit)
                                    return@skipPack
                                }
                                buffer.J(headerLength)
                            }
                            while (buffer.a() >= 4) {
                                val nextStartCode = G1.z_2.a(buffer.a, buffer.b)
                                // Stops at the next pack, at code 441, or at any four bytes not
                                // starting with the 00 00 01 prefix.
                                if (nextStartCode == 442 || nextStartCode == 441 || (nextStartCode ushr 8) != 1) {
                                    break
                                }
                                buffer.J(4)
                                if (buffer.a() < 2) {
                                    buffer.I(limit)
                                    break
                                }
                                val packetLength = buffer.C()
                                // Clamped to the buffer limit so an oversized packet length cannot
                                // move past the loaded bytes.
                                buffer.I(Math.min(buffer.c, buffer.b + packetLength))
                            }
                        } else {
                            buffer.I(limit)
                        }
                    }
                }
            }
            lastPackEnd = buffer.b
        }
        if (lastTimestamp != -9223372036854775807L) {
            // Every header found was before the target; -2 and the end of the last pack go to the
            // caller to keep searching later.
            return Z0.h_2(lastTimestamp, -2, position + lastPackEnd)
        }
        // No header with a readable timestamp was found in the window.
        return Z0.h_2.d
    }

    @Throws(IOException::class)
    override fun writeTo(out: OutputStream) {
        val content = primary as StreamingContent
        val gzipStream: OutputStream = GZIPOutputStream(q4.f_2(out))
        content.writeTo(gzipStream)
        // Closing the gzip stream writes its trailer, so it has to follow writeTo.
        gzipStream.close()
    }

    override fun d(multivariantPlaylist: M0.o_2?, previousPlaylist: M0.l_2?): V0.n_2 {
        return FilteringParser((primary as M0.s_2).d(multivariantPlaylist, previousPlaylist), secondary as List<*>)
    }

    @Throws(P2.d_2::class, RemoteException::class, IOException::class)
    override fun e(binder: IBinder): Any? {
        val bundle: BaseBundle? = zze.zzb(binder).zzd(primary as String?, secondary as Bundle?)
        // A null reply is reported as an unavailable service instead of a failed result.
        if (bundle == null) {
            P2.e_2.c.f("Service call returned null.")
            throw IOException("Service unavailable.")
        }
        val error = bundle.getString("Error")
        // A false result throws with the reply's "Error" text, which may be null; success returns
        // null.
        if (!bundle.getBoolean("booleanResult")) {
            throw P2.d_2(error)
        }
        return null
    }

    override fun get(): Any? {
        val appContext = (primary as D2.c_2).b as Context
        val blockingDispatcher = (secondary as D6.a_2).get() as I6.i
        val corruptionHandler = x_2(R5.p_2(0), 6)
        val scope = a7.C_2.b(blockingDispatcher)
        val produceFile = R5.q(appContext, 0)
        return R5.r_2.b(U5.i.a, corruptionHandler, scope, produceFile)
    }

    override fun i(view: View, insets: n0_2): n0_2 {
        val pager: ViewGroup = secondary as ViewPager
        val applied = S_2.f(view, insets)
        // Insets already consumed are returned as they are.
        if (applied.a.k()) {
            return applied
        }
        val rect = primary as Rect
        rect.left = applied.b()
        rect.top = applied.d()
        rect.right = applied.c()
        rect.bottom = applied.a()
        val childCount = pager.childCount
        // Each side becomes the smallest value the pager or any child reports after the insets are
        // dispatched to it.
        for (index in 0 until childCount) {
            val childInsets = S_2.b(pager.getChildAt(index), applied)
            rect.left = Math.min(childInsets.b(), rect.left)
            rect.top = Math.min(childInsets.d(), rect.top)
            rect.right = Math.min(childInsets.c(), rect.right)
            rect.bottom = Math.min(childInsets.a(), rect.bottom)
        }
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        // SDK 34 and above use a different builder type.
        val builder: a0_2 = if (Build.VERSION.SDK_INT >= 34) {
            c0_2(applied)
        } else {
            b0_2(applied)
        }
        builder.e(K.b_2.b(left, top, right, bottom))
        return builder.b()
    }

    override fun j(): F0.h_2 {
        return F0.l_2(primary as Context, (secondary as A.g_2).j())
    }

    override fun k(): V0.n_2 {
        return FilteringParser((primary as M0.s_2).k(), secondary as List<*>)
    }

    override fun l() {
        val buffer = secondary as D0.y_2
        // Points the buffer at an empty array with length 0.
        val empty = D0.H_2.b
        buffer.G(empty, empty.size)
    }

    fun reset() {
        when (kind) {
            // Kind 4 drops both arrays; other kinds keep the int array's capacity and mark every
            // slot -1.
            4 -> {
                primary = null
                secondary = null
            }
            else -> {
                if (primary != null) Arrays.fill(primary as IntArray, -1)
                secondary = null
            }
        }
    }

    fun createMarkerFile() {
        val marker = primary as String
        try {
            val fileStore = secondary as r5.c_2
            File(fileStore.d as File, marker).createNewFile()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: $marker", e)
        }
    }

    fun notifyListener(counters: H0.g_2) {
        synchronized(counters) {}
        val handler = primary as Handler?
        if (handler != null) {
            handler.post(B0.c_2(this, counters, 12))
        }
    }

    fun ensureCapacity(size: Int) {
        if (primary == null) {
            // The first array holds at least 11 slots: size 4 gives 11, size 20 gives 21.
            val created = IntArray(Math.max(size, 10) + 1)
            primary = created
            Arrays.fill(created, -1)
        } else if (size >= (primary as IntArray).size) {
            val old = primary as IntArray
            var len: Int = old.size
            // Doubles until size fits: length 11 with size 30 grows to 22, then 44. New slots are
            // set to -1.
            while (len <= size) {
                len *= 2
            }
            val temp: IntArray = IntArray(len)
            System.arraycopy(old, 0, temp, 0, old.size)
            primary = temp
            Arrays.fill(temp, old.size, temp.size, -1)
        }
    }

    fun insertGap(index: Int, count: Int) {
        // No-op when no array exists or index is past its end.
        if (primary == null || index >= (primary as IntArray).size) {
            return
        }
        ensureCapacity(index + count)
        // Shifts entries from index right by count; entries moved beyond the end are dropped, and
        // the opened slots become -1.
        System.arraycopy(
            primary!!,
            index,
            primary!!,
            index + count,
            (primary as IntArray).size - index - count
        )
        Arrays.fill((primary as IntArray?)!!, index, index + count, -1)
        if (secondary != null) {
            val arraySize = (secondary as ArrayList<*>).size
            // Markers at or after index move up by count.
            for (i in arraySize - 1 downTo 0) {
                val marker: R1.q0_2 = (secondary as ArrayList<*>)[i] as R1.q0_2
                if (marker.a >= index) {
                    marker.a += count
                }
            }
        }
    }

    fun removeRange(index: Int, count: Int) {
        if (primary == null || index >= (primary as IntArray).size) {
            return
        }
        // Shifts entries after the range left by count and fills the freed tail with -1.
        ensureCapacity(index + count)
        System.arraycopy(
            primary!!,
            index + count,
            primary!!,
            index,
            (primary as IntArray).size - index - count
        )
        Arrays.fill(
            (primary as IntArray?)!!,
            (primary as IntArray).size - count,
            (primary as IntArray).size,
            -1
        )
        if (secondary != null) {
            val arraySize = (secondary as ArrayList<*>).size
            // Walks backwards so removeAt does not skip the next marker; markers inside the range
            // are removed, later ones move down.
            for (i in arraySize - 1 downTo 0) {
                val marker: R1.q0_2 = (secondary as ArrayList<*>)[i] as R1.q0_2
                if (marker.a >= index) {
                    if (marker.a < index + count) {
                        (secondary as ArrayList<*>).removeAt(i)
                    } else {
                        marker.a -= count
                    }
                }
            }
        }
    }

    fun createExtractor(vararg constructorArguments: Any?): Z0.n_2? {
        val extensionMissing = secondary as AtomicBoolean
        // The lookup runs under the flag's lock, so concurrent callers do not both load the class.
        val constructor: Constructor<*>? = synchronized(extensionMissing) {
            if ((secondary as AtomicBoolean).get()) {
                null
            } else {
                try {
                    (primary as I0.e_2).a()
                } catch (e: ClassNotFoundException) {
                    (secondary as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        if (constructor == null) {
            return null
        }
        return try {
            constructor.newInstance(*constructorArguments) as Z0.n_2
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    override fun zza(key: String): String? {
        val map = (secondary as t3.i0_2).d.get(primary as String) as Map<*, *>?
        if (map != null && map.containsKey(key)) {
            return map[key] as String?
        }
        return null
    }

    override fun onFailure(call: Call, e: IOException) {
        StravaUploader.postError(secondary as StravaUploader, e)
    }

    override fun onResponse(call: Call, response: Response) {
        val self = secondary as StravaUploader
        try {
            // use closes the body; a missing body or a parse error goes to postError.
            response.body!!.use { body ->
                val result = DataUtils.parse(body.string()) as Dictionary
                // Success needs both an HTTP success code and no "error" key in the parsed reply.
                if (response.isSuccessful && !result.map.containsKey("error")) {
                    ResortApplication.mainHandler.post(CallbackTask(this, result, 9))
                } else {
                    val errorCode = response.code
                    ResortApplication.mainHandler.post(ResultTask(result, errorCode, 6))
                }
            }
        } catch (e: Exception) {
            StravaUploader.postError(self, e)
        }
    }
}
