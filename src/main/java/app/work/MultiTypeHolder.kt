/*
 * One class whose instances fill many unrelated roles, each picked by a constructor: kind records
 * which constructor ran, and primary and secondary hold that role's two objects. Each interface or
 * helper method casts the slots to the types its role needs, so it only works on an instance built
 * for that role. reset is the only method that reads kind. The int-array methods share state:
 * ensureCapacity, insertGap, removeRange and reset use primary as a growable IntArray padded with
 * -1 and secondary as a list of int arrays whose first element is a position. searchForTimestamp
 * fills the ParsableByteArray in secondary and onSeekFinished empties it.
 */
package app.work

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.C
import androidx.media3.common.StreamKey
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory
import androidx.media3.exoplayer.offline.FilteringManifestParser
import androidx.media3.exoplayer.upstream.ParsingLoadable
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.viewpager.widget.ViewPager
import androidx.work.impl.WorkDatabase_Impl
import com.google.android.filament.gltfio.ResourceLoader
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.internal.auth.zze
import com.google.android.gms.internal.measurement.zzo
import com.google.api.client.util.StreamingContent
import com.google.ar.sceneform.rendering.EngineInstance
import com.google.ar.sceneform.rendering.T_2
import com.google.ar.sceneform.rendering.g0
import com.google.ar.sceneform.rendering.x_2
import com.google.common.base.Supplier
import com.google.common.collect.ImmutableList
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Constructor
import java.util.Arrays
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.CoroutineContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import app.lifts.StravaUploader
import app.lifts.CallbackTask
import app.lifts.DataUtils
import app.lifts.ResortApplication
import model.Dictionary
import tasks.ResultTask

class MultiTypeHolder : DataSource.Factory, HlsPlaylistParserFactory, P2.h_2, Supplier<Any?>, OnApplyWindowInsetsListener, StreamingContent, zzo, Callback {
    /**
     * Set once by each constructor; reset clears both slots for 4 and treats every other value as
     * the int-array role.
     */
    @JvmField
    val kind: Int
    /**
     * First object of the role; its type depends on the constructor, for example a
     * TimestampAdjuster, a Rect, a Callable or an IntArray.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second object of the role, read by the same methods that read primary.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Leaves both slots null; the int-array methods accept this, since ensureCapacity creates the
     * array on first use and insertGap and removeRange return early.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(primary: Any?, secondary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Takes the string first; createMarkerFile and zza cast primary to String.
     */
    constructor(primary: String?, kind: Int, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * A null or empty value stores null in secondary, so only a non-empty string is kept.
     */
    constructor(value: String?) {
        kind = 13
        primary = "LibraryVersion"
        secondary = if (value != null && value.length > 0) value else null
    }

    /**
     * A WorkManager DAO of the database.
     */
    constructor(primary: WorkDatabase_Impl) {
        kind = 0
        this.primary = primary
    }

    /**
     * Throws IllegalStateException unless builder.a_4 is a g0; kind and primary are already set by
     * then.
     */
    constructor(builder: T_2, context: Context, uri: Uri) {
        kind = 14
        primary = builder
        val task = builder.a_4
        if (task !is g0) {
            throw IllegalStateException("Expected task type l")
        }
        secondary = task
        // Fields c, d and a of the task are all set before builder.i.a() is called.
        task.c = ResourceLoader(EngineInstance.getEngine().filamentEngine)
        task.d = com.google.ar.sceneform.rendering.k_2(uri, 0)
        // The application context is stored, so the task keeps no reference to a shorter-lived
        // context passed in.
        task.a = context.applicationContext
        builder.i.a()
    }

    /**
     * Bytes written through the DataOutputStream in secondary collect in the ByteArrayOutputStream
     * in primary, which starts with room for 512 bytes.
     */
    constructor() {
        kind = 16
        val outputStream: OutputStream = ByteArrayOutputStream(512)
        primary = outputStream
        secondary = DataOutputStream(outputStream)
    }

    /**
     * writeTo gzips the content held here.
     */
    constructor(content: StreamingContent, encoding: Any?) {
        kind = 18
        primary = content
        secondary = encoding
    }

    /**
     * searchForTimestamp reuses this one ParsableByteArray as its peek buffer on every call.
     */
    constructor(adjuster: TimestampAdjuster) {
        kind = 3
        primary = adjuster
        secondary = ParsableByteArray()
    }

    /**
     * createDataSource builds a DefaultDataSource over this application context, with a new
     * DefaultHttpDataSource from this factory as its base source for network URIs.
     */
    constructor(context: Context) {
        kind = 2
        val factory = DefaultHttpDataSource.Factory()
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

    /**
     * copyOf takes an immutable snapshot, so later changes to list are not seen.
     */
    constructor(list: List<*>, indices: IntArray) {
        kind = 1
        primary = ImmutableList.copyOf(list)
        secondary = indices
    }

    /**
     * Only the controller is kept; controllerCompat is not stored.
     */
    constructor(controller: WindowInsetsController, controllerCompat: Any?) {
        kind = 10
        primary = controller
    }

    /**
     * onApplyWindowInsets reuses this Rect on every call to gather the smallest child insets.
     */
    constructor(pager: ViewPager) {
        kind = 15
        secondary = pager
        primary = Rect()
    }

    /**
     * The AtomicBoolean records that the class was not found, so createExtractor stops calling
     * loader after the first ClassNotFoundException.
     */
    constructor(loader: Callable<Constructor<*>>) {
        kind = 12
        primary = loader
        secondary = AtomicBoolean(false)
    }

    // Scans the buffered bytes for pack headers and compares their timestamps with the target.
    /**
     * The MPEG-PS seeker's search (media3's PsBinarySearchSeeker, whose seeker interface is
     * protected in BinarySearchSeeker).
     */
    fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): BinarySearchSeeker.TimestampSearchResult {
        // peekFully does not move the read position, so every result is position plus an offset
        // into the buffer.
        val position = input.position
        // Looks at most 20000 bytes ahead: with 5000 bytes left it peeks 5000, with 1000000 left
        // it peeks 20000.
        val bytesToSearch = Math.min(20000L, input.length - position).toInt()
        val buffer = secondary as ParsableByteArray
        buffer.reset(bytesToSearch)
        input.peekFully(buffer.data, 0, bytesToSearch)
        // Offset just past the last pack walked, used as the resume point of an underestimated
        // result.
        var lastPackEnd = -1
        var lastTimestampOffset = -1
        // This literal equals C.TIME_UNSET, which readScr returns for a bad header; here it means
        // no timestamp has been seen yet.
        var lastTimestamp = -9223372036854775807L
        while (buffer.bytesLeft() >= 4) {
            // 442 is the pack start code 0x000001BA; any other byte is stepped over one at a time.
            if (peekIntAt(buffer.data, buffer.position) != 442) {
                buffer.skipBytes(1)
                continue
            }
            buffer.skipBytes(4)
            // readScr leaves the position on the SCR bytes, so the nine-byte skip below lands on
            // the stuffing byte.
            val scr = readScr(buffer)
            if (scr != -9223372036854775807L) {
                val timestamp = (primary as TimestampAdjuster).adjustTsTimestamp(scr)
                // An overshoot on the first timestamp means the target lies before this window;
                // otherwise the seek goes to the SCR offset of the previous timed pack.
                if (timestamp > targetTimestamp) {
                    if (lastTimestamp == -9223372036854775807L) {
                        return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(timestamp, position)
                    }
                    return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(position + lastTimestampOffset)
                }
                // A timestamp less than 100000 µs below the target counts as found: a target of
                // 5000000 and a timestamp of 4950000 return this pack's SCR offset.
                if (100000L + timestamp > targetTimestamp) {
                    val found = position + buffer.position
                    return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(found)
                }
                lastTimestampOffset = buffer.position
                lastTimestamp = timestamp
            }
            val limit = buffer.limit()
            // Skips the rest of the pack; jumps to the limit when it is cut off.
            run skipPack@{
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit)
                } else {
                    buffer.skipBytes(9)
                    // The low three bits of this byte give the stuffing length, 0 to 7.
                    val stuffingLength = buffer.readUnsignedByte() and 7
                    if (buffer.bytesLeft() < stuffingLength) {
                        buffer.setPosition(limit)
                    } else {
                        buffer.skipBytes(stuffingLength)
                        if (buffer.bytesLeft() >= 4) {
                            // An optional system header, start code 0x000001BB, is skipped by its
                            // 16-bit length.
                            if (peekIntAt(buffer.data, buffer.position) == 443) {
                                buffer.skipBytes(4)
                                val headerLength = buffer.readUnsignedShort()
                                if (buffer.bytesLeft() < headerLength) {
                                    buffer.setPosition(limit)
                                    return@skipPack
                                }
                                buffer.skipBytes(headerLength)
                            }
                            while (buffer.bytesLeft() >= 4) {
                                val nextStartCode = peekIntAt(buffer.data, buffer.position)
                                // Stops at the next pack, at the end code 0x000001B9, or at any
                                // four bytes not starting 00 00 01; any other packet is skipped by
                                // its 16-bit length.
                                if (nextStartCode == 442 || nextStartCode == 441 || (nextStartCode ushr 8) != 1) {
                                    break
                                }
                                buffer.skipBytes(4)
                                if (buffer.bytesLeft() < 2) {
                                    buffer.setPosition(limit)
                                    break
                                }
                                val packetLength = buffer.readUnsignedShort()
                                // Clamped to the limit, so a truncated packet ends the scan
                                // instead of overrunning the buffer.
                                buffer.setPosition(Math.min(buffer.limit(), buffer.position + packetLength))
                            }
                        } else {
                            buffer.setPosition(limit)
                        }
                    }
                }
            }
            lastPackEnd = buffer.position
        }
        // With no overshoot in the window the target lies further on, so the search resumes after
        // the last pack walked; lastPackEnd is set whenever a timestamp was seen.
        if (lastTimestamp != -9223372036854775807L) {
            return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(lastTimestamp, position + lastPackEnd)
        }
        // No pack in the window had a valid SCR.
        return BinarySearchSeeker.TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT
    }

    /** The four bytes at the position as one big-endian int (a start code). */
    private fun peekIntAt(data: ByteArray, position: Int): Int {
        // Callers check bytesLeft() >= 4 first; the bytes 00 00 01 BA give 442.
        return (data[position].toInt() and 0xFF shl 24) or (data[position + 1].toInt() and 0xFF shl 16) or
            (data[position + 2].toInt() and 0xFF shl 8) or (data[position + 3].toInt() and 0xFF)
    }

    /**
     * The system clock reference of the pack header at the position (after its start code), or
     * TIME_UNSET when the header's fixed bits do not match. The position does not move.
     */
    private fun readScr(buffer: ParsableByteArray): Long {
        // The header checks reach byte 8, so nine bytes must remain.
        if (buffer.bytesLeft() < 9) {
            return C.TIME_UNSET
        }
        val data = buffer.data
        val p = buffer.position
        val b0 = data[p].toLong() and 0xFF
        val b1 = data[p + 1].toLong() and 0xFF
        val b2 = data[p + 2].toLong() and 0xFF
        val b3 = data[p + 3].toLong() and 0xFF
        val b4 = data[p + 4].toLong() and 0xFF
        val b5 = data[p + 5].toLong() and 0xFF
        val b8 = data[p + 8].toLong() and 0xFF
        // '01' and the six marker bits of an MPEG-2 pack header.
        if ((b0 and 0xC4L) != 0x44L || (b2 and 0x04L) != 0x04L || (b4 and 0x04L) != 0x04L || (b5 and 0x01L) != 0x01L ||
            (b8 and 0x03L) != 0x03L) {
            return C.TIME_UNSET
        }
        // Joins 3+2+8+5+2+8+5 bits into the 33-bit SCR base in 90 kHz ticks, the unit
        // adjustTsTimestamp takes; the 9-bit extension is not read.
        return ((b0 shr 3 and 0x07L) shl 30) or ((b0 and 0x03L) shl 28) or (b1 shl 20) or
            ((b2 shr 3 and 0x1FL) shl 15) or ((b2 and 0x03L) shl 13) or (b3 shl 5) or (b4 shr 3 and 0x1FL)
    }

    @Throws(IOException::class)
    override fun writeTo(out: OutputStream) {
        val content = primary as StreamingContent
        // Closing the gzip stream must not close the stream it writes into.
        val gzipStream: OutputStream = GZIPOutputStream(object : FilterOutputStream(out) {
            override fun close() {
                flush()
            }
        })
        content.writeTo(gzipStream)
        // close() finishes the deflater and writes the gzip trailer; the wrapper's close only
        // flushes, so out stays open for the caller.
        gzipStream.close()
    }

    @Suppress("UNCHECKED_CAST")
    override fun createPlaylistParser(multivariantPlaylist: HlsMultivariantPlaylist, previousPlaylist: HlsMediaPlaylist?): ParsingLoadable.Parser<HlsPlaylist> {
        // Wraps the parser from the factory in primary so parsed playlists go through
        // FilteringManifestParser with the stream keys in secondary.
        return FilteringManifestParser((primary as HlsPlaylistParserFactory).createPlaylistParser(multivariantPlaylist, previousPlaylist), secondary as List<StreamKey>)
    }

    @Throws(GoogleAuthException::class, RemoteException::class, IOException::class)
    override fun e(binder: IBinder): Any? {
        // Sends the string in primary and the Bundle in secondary to the service bound by binder.
        val bundle: BaseBundle? = zze.zzb(binder).zzd(primary as String?, secondary as Bundle?)
        // A null reply passes a message to P2.e_2.c.f and then throws IOException.
        if (bundle == null) {
            P2.e_2.c.f("Service call returned null.")
            throw IOException("Service unavailable.")
        }
        val error = bundle.getString("Error")
        // A false or missing booleanResult throws GoogleAuthException with the Error string, which
        // may be null; success returns null.
        if (!bundle.getBoolean("booleanResult")) {
            throw GoogleAuthException(error)
        }
        return null
    }

    override fun get(): Any? {
        // Each call builds a new object from the application context in primary.b and the
        // coroutine context from secondary's get(); nothing is cached here.
        val appContext = (primary as D2.c_2).b as Context
        val blockingDispatcher = (secondary as D6.a_2).get() as CoroutineContext
        val corruptionHandler = x_2(R5.p_2(0), 6)
        val scope = a7.C_2.b(blockingDispatcher)
        val produceFile = R5.q(appContext, 0)
        return R5.r_2.b(U5.i.a, corruptionHandler, scope, produceFile)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val pager: ViewGroup = secondary as ViewPager
        // The pager gets the insets first; consumed insets are returned as they are and no child
        // is visited.
        val applied = ViewCompat.onApplyWindowInsets(view, insets)
        if (applied.isConsumed) {
            return applied
        }
        val rect = primary as Rect
        rect.left = applied.systemWindowInsetLeft
        rect.top = applied.systemWindowInsetTop
        rect.right = applied.systemWindowInsetRight
        rect.bottom = applied.systemWindowInsetBottom
        val childCount = pager.childCount
        // Every child gets the same insets, and each side keeps the smallest value any child
        // returns: with a left inset of 24, children returning 0 and 24 make the result's left 0.
        for (index in 0 until childCount) {
            val childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(index), applied)
            rect.left = Math.min(childInsets.systemWindowInsetLeft, rect.left)
            rect.top = Math.min(childInsets.systemWindowInsetTop, rect.top)
            rect.right = Math.min(childInsets.systemWindowInsetRight, rect.right)
            rect.bottom = Math.min(childInsets.systemWindowInsetBottom, rect.bottom)
        }
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        return WindowInsetsCompat.Builder(applied).setSystemWindowInsets(Insets.of(left, top, right, bottom)).build()
    }

    override fun createDataSource(): DataSource {
        return DefaultDataSource(primary as Context, (secondary as DataSource.Factory).createDataSource())
    }

    @Suppress("UNCHECKED_CAST")
    override fun createPlaylistParser(): ParsingLoadable.Parser<HlsPlaylist> {
        // Same filtering as the other overload, for a parser not tied to a multivariant playlist.
        return FilteringManifestParser((primary as HlsPlaylistParserFactory).createPlaylistParser(), secondary as List<StreamKey>)
    }

    fun onSeekFinished() {
        val buffer = secondary as ParsableByteArray
        val empty = Util.EMPTY_BYTE_ARRAY
        // Drops the buffer's reference to the last peeked array, so that data is not held between
        // seeks.
        buffer.reset(empty, empty.size)
    }

    fun reset() {
        // Kind 4 clears both slots; any other kind keeps the array's size, fills it with -1 and
        // drops the marker list.
        when (kind) {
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
            // createNewFile leaves an existing file as it is; an IOException is logged and not
            // thrown.
            File(fileStore.d as File, marker).createNewFile()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: $marker", e)
        }
    }

    fun notifyListener(counters: DecoderCounters) {
        // Counters are brought up to date on this thread before the post, so the listener reads
        // settled values on the handler's thread; with no handler nothing is posted.
        counters.ensureUpdated()
        val handler = primary as Handler?
        if (handler != null) {
            handler.post { (secondary as AudioRendererEventListener).onAudioDisabled(counters) }
        }
    }

    /**
     * Makes size a valid index: the first array has max(size, 10) + 1 slots; later the length
     * doubles until it exceeds size, new slots set to -1. From 11 with size 30: 11, 22, 44, with
     * slots 11 to 43 filled.
     */
    fun ensureCapacity(size: Int) {
        if (primary == null) {
            val created = IntArray(Math.max(size, 10) + 1)
            primary = created
            Arrays.fill(created, -1)
        } else if (size >= (primary as IntArray).size) {
            val old = primary as IntArray
            var len: Int = old.size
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
        // No array, or an index past its end, leaves everything unchanged.
        if (primary == null || index >= (primary as IntArray).size) {
            return
        }
        // After this the length exceeds index + count, so the copy length below is at least 1.
        ensureCapacity(index + count)
        // Moves entries up by count; the last count entries fall off the end. Length 11, index 3,
        // count 2: entries 3 to 8 move to 5 to 10, and old entries 9 and 10 are lost.
        System.arraycopy(
            primary!!,
            index,
            primary!!,
            index + count,
            (primary as IntArray).size - index - count
        )
        Arrays.fill((primary as IntArray?)!!, index, index + count, -1)
        // Markers at or after index move up with their entries.
        if (secondary != null) {
            val arraySize = (secondary as ArrayList<*>).size
            for (i in arraySize - 1 downTo 0) {
                val marker = (secondary as ArrayList<*>)[i] as IntArray
                if (marker[0] >= index) {
                    marker[0] += count
                }
            }
        }
    }

    fun removeRange(index: Int, count: Int) {
        if (primary == null || index >= (primary as IntArray).size) {
            return
        }
        // After this the length exceeds index + count, so the copy length below is at least 1.
        ensureCapacity(index + count)
        // Length 11, index 2, count 3: entries 5 to 10 move to 2 to 7, and slots 8 to 10 become
        // -1.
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
            // Walks backwards so removeAt(i) does not shift entries not yet visited; a marker at 3
            // is removed and one at 6 becomes 3 in the example above.
            for (i in arraySize - 1 downTo 0) {
                val marker = (secondary as ArrayList<*>)[i] as IntArray
                if (marker[0] >= index) {
                    if (marker[0] < index + count) {
                        (secondary as ArrayList<*>).removeAt(i)
                    } else {
                        marker[0] -= count
                    }
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun createExtractor(vararg constructorArguments: Any?): Extractor? {
        val extensionMissing = secondary as AtomicBoolean
        // The lock makes loader calls one at a time; a ClassNotFoundException makes every later
        // call return null at once.
        val constructor: Constructor<*>? = synchronized(extensionMissing) {
            if ((secondary as AtomicBoolean).get()) {
                null
            } else {
                try {
                    (primary as Callable<Constructor<*>>).call()
                } catch (e: ClassNotFoundException) {
                    (secondary as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    // Any other loader error becomes a RuntimeException, and the flag stays false,
                    // so the next call tries loader again.
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        if (constructor == null) {
            return null
        }
        return try {
            // The constructor is not kept, so each call asks loader again; any failure here
            // becomes an IllegalStateException.
            constructor.newInstance(*constructorArguments) as Extractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    override fun zza(key: String): String? {
        // Returns null when d has no map for the name in primary or that map lacks key; otherwise
        // the value cast to String.
        val map = (secondary as t3.i0_2).d.get(primary as String) as Map<*, *>?
        if (map != null && map.containsKey(key)) {
            return map[key] as String?
        }
        return null
    }

    override fun onFailure(call: Call, e: IOException) {
        // Network failures go to postError with the uploader in secondary.
        StravaUploader.postError(secondary as StravaUploader, e)
    }

    override fun onResponse(call: Call, response: Response) {
        val self = secondary as StravaUploader
        try {
            // use closes the body on every path; a null body throws inside the try and so also
            // ends in postError.
            response.body!!.use { body ->
                val result = DataUtils.parse(body.string()) as Dictionary
                // A 2xx reply whose parsed map has no error key posts a CallbackTask with this
                // holder to the main thread; any other reply posts a ResultTask with the HTTP
                // code.
                if (response.isSuccessful && !result.map.containsKey("error")) {
                    ResortApplication.mainHandler.post(CallbackTask(this, result, 9))
                } else {
                    val errorCode = response.code
                    ResortApplication.mainHandler.post(ResultTask(result, errorCode, 6))
                }
            }
        } catch (e: Exception) {
            // Read and parse failures, including a body that is not a Dictionary, are handed to
            // postError.
            StravaUploader.postError(self, e)
        }
    }
}
