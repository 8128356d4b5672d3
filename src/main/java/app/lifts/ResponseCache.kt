/*
 * Keeps one mutable map per URL, so that a single download is shared among listeners and the last
 * body is reused until it ages. load either answers from stored data or queues the listener and
 * starts one FTP task or OkHttp call. finishLoad notifies listeners on failure and clears the
 * in-flight state so the next load can start. client must be set before any enqueue, and entries
 * must be assigned before load or entryFor.
 */
package app.lifts

import android.os.Handler
import android.os.Looper
import android.util.CloseGuard
import app.callbacks.FeedListener
import app.work.ApiCallback
import http.CallbackAdapter
import model.Dictionary
import okhttp3.CacheControl
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.connection.RealCall
import tasks.FtpTask
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.regex.Pattern

class ResponseCache {

    // One entry per URL: cached data, last update, waiting listeners and the running request.
    lateinit var entries: ArrayList<HashMap<String, Any?>>

    /**
     * Because && binds tighter than ||, the connection check only guards the age test. For
     * example, with maxAge 60000 and lastUpdate 10:00:00, a call at 10:00:30 returns the data,
     * while a call at 10:01:30 with no connection reloads. A maxAge of 0 or less always goes to
     * the loading path.
     */
    fun load(listener: FeedListener, url: String, headers: Dictionary?, maxAge: Long) {
        val map = entryFor(url)
        if (maxAge <= 0 || map["data"] == null || System.currentTimeMillis() >= maxAge + (map["lastUpdate"] as Date).time && map["connection"] == null) {
            // finishLoad sets loadError and removes it again at its end, so this branch is reached
            // when a listener calls load again from inside onFailure.
            if (map["loadError"] != null) {
                listener.onFailure()
                return
            }
            (map["delegates"] as ArrayList<FeedListener>).add(listener)
            if (map["connection"] == null) {
                map.remove("data")
                if (url.startsWith("ftp:")) {
                    val executor = Executors.newSingleThreadExecutor()
                    val handler = Handler(Looper.getMainLooper())
                    // FTP URLs run on their own executor. shutdown lets the task finish but
                    // accepts no new work, and the executor is kept as the connection.
                    executor.execute(FtpTask(map, arrayOfNulls<String>(1), handler, 13))
                    executor.shutdown()
                    map["connection"] = executor
                    return
                }
                var call: RealCall? = null
                try {
                    val builder = Request.Builder()
                    builder.url(map["url"] as String)
                    if (headers != null) {
                        for (next in headers.keys()) {
                            // An RT-Auth key is replaced by a bearer Authorization header built
                            // from the stored token, and its dictionary value is ignored.
                            if (next == "RT-Auth") {
                                builder.addHeader("Authorization", "Bearer " + AppPrefs.getString("appAuthToken"))
                            } else {
                                builder.addHeader(next, headers.stringForKey(next))
                            }
                        }
                    }
                    // Without a maximum age the request bypasses the HTTP cache.
                    if (maxAge == 0L) {
                        val cacheControl = CacheControl.FORCE_NETWORK
                        val headerValue = cacheControl.toString()
                        if (headerValue.isEmpty()) {
                            builder.removeHeader("Cache-Control")
                        } else {
                            builder.header("Cache-Control", headerValue)
                        }
                    }
                    call = enqueueCall(0, builder.build(), FeedLoadCallback(this, map, 1))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed build fails every queued listener, including this one, and leaves
                    // the connection null.
                    finishLoad(this, map, false)
                }
                map["connection"] = call
            }
        } else {
            listener.onData(map["data"] as String, url)
        }
    }

    /**
     * Finds entries by exact URL match; a new entry starts with an epoch lastUpdate and no data,
     * so its first load always fetches.
     */
    fun entryFor(s: String): HashMap<String, Any?> {
        for (next in entries) {
            if (next["url"] as String == s) {
                return next
            }
        }
        val hashMap = HashMap<String, Any?>()
        hashMap["lastUpdate"] = Date(0)
        hashMap["url"] = s
        hashMap["delegates"] = ArrayList<FeedListener>()
        entries.add(hashMap)
        return hashMap
    }

    companion object {

        /**
         * Matches a no-break space or a newline.
         */
        @JvmField
        val whitespacePattern: Pattern = Pattern.compile("[\u00A0\n]")
        @JvmField
        var client: OkHttpClient? = null

        @JvmStatic
        fun finishLoad(cache: ResponseCache, map: HashMap<String, Any?>, succeeded: Boolean) {
            val delegates = map["delegates"] as ArrayList<FeedListener>
            if (!succeeded) {
                map["loadError"] = 1
                for (fetchCallback in delegates) {
                    map["url"]!!.toString()
                    fetchCallback.onFailure()
                }
            }
            delegates.clear()
            map.remove("connection")
            map.remove("loadError")
        }

        @JvmStatic
        fun enqueue(request: Request, callback: Callback): RealCall {
            val httpClient = client!!
            val realCall = RealCall(httpClient, request, false)
            realCall.enqueue(callback)
            return realCall
        }

        @JvmStatic
        fun fetch(request: Request, callback: ApiCallback) {
            try {
                enqueueCall(0, request, callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun enqueueCall(mode: Int, request: Request, callback: ApiCallback): RealCall {
            return enqueue(request, CallbackAdapter(callback, mode))
        }

        @JvmStatic
        fun fetchUrl(s: String, callback: ApiCallback) {
            try {
                val builder = Request.Builder()
                builder.url(s)
                enqueueCall(1, builder.build(), callback)
            } catch (e: Exception) {
                e.printStackTrace()
                ResortApplication.mainHandler.post { callback.onFailure(e) }
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }
        }
    }
}
