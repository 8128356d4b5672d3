/*
 * A class whose four Object slots serve several unrelated jobs, chosen by the constructor. d()
 * lazily builds a shared instance whose null slots b and c act as caches for the permission checks
 * in g and f. b sorts a dependency graph held in slot b. e runs a binder call using the values in
 * slots a through d. The Typeface constructor builds a char table and a root node from an emoji
 * metadata table. The kind-7 constructor prepares a banner that h stores and c shows, using the
 * handler and task it puts in slots b and d.
 */
package com.google.firebase.messaging;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.internal.auth.zze;
import com.welriria.apis.CellClickListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import app.lifts.AppPrefs;
import app.lifts.IsoDates;
import app.lifts.ResortApplication;
import app.receivers.MultiActionReceiver;
import auth.BinderCall;
import auth.TokenResults;
import androidx.core.util.Preconditions;
import emoji.EmojiMetadata;
import emoji.MetadataNode;
import metadata.MetadataTable;
import model.Dictionary;
import tables.TableReader;
import tasks.PushRetryTask;
import v2.Provider;

/**
 * The four untyped slots mean different things depending on the constructor. Calling a method on
 * an instance built for another use fails with ClassCastException. Kind 7 is the app's in-app
 * banner; the other uses (FCM's service starter, CoordinatorLayout's dependency graph,
 * GoogleAuthUtil's service call, emoji2's metadata) are library code that R8 merged in.
 */
public final class v_2 implements BinderCall, Provider {
    /**
     * Holds the shared instance that d() creates on its first call.
     */
    public static v_2 e;
    public static v_2 f;
    public Object a;
    public Object b;
    public Object c;
    public Object d;

    public v_2() {
    }

    /**
     * Kind 0 reaches the default branch: only d gets an ArrayDeque, and b and c stay null, so the
     * first f or g call checks its permission. The synchronized keyword keeps two threads from
     * each building an instance.
     */
    public static synchronized v_2 d() {
        if (e == null) {
            e = new v_2(0);
        }
        return e;
    }

    // Depth-first visit that appends each node after everything it depends on.
    public void b(Object obj, ArrayList arrayList, HashSet hashSet) {
        // A node already emitted is skipped, so a shared dependency appears only once in the
        // output.
        if (arrayList.contains(obj)) {
            return;
        }
        // hashSet holds only the nodes on the current recursion path, so meeting one of them again
        // means a cycle, not merely a shared node.
        if (hashSet.contains(obj)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        hashSet.add(obj);
        ArrayList dependencies = (ArrayList) ((SimpleArrayMap) this.b).get(obj);
        if (dependencies != null) {
            int size = dependencies.size();
            for (int i = 0; i < size; i++) {
                b(dependencies.get(i), arrayList, hashSet);
            }
        }
        // The node leaves the path set before being appended, which gives post-order. With A
        // depending on B: visiting A visits B, B is added first, then A, giving [B, A].
        hashSet.remove(obj);
        arrayList.add(obj);
    }

    @Override
    public Object e(IBinder iBinder) throws GoogleAuthException, RemoteException, IOException {
        // The slots must hold an Account, a String, a Bundle and a Context in that order, or the
        // casts throw ClassCastException.
        Account account = (Account) this.b;
        String str = (String) this.a;
        Bundle bundle = (Bundle) this.c;
        Context context = (Context) this.d;
        Bundle response = zze.zzb(iBinder).zze(account, str, bundle);
        // A null reply becomes an IOException, so callers handle one failure type. A non-null
        // bundle is turned into the result by TokenResults.readResult.
        if (response == null) {
            throw new IOException("Service call returned null");
        }
        return TokenResults.readResult(context, response);
    }

    public boolean f(Context context) {
        // The permission is checked only once, and the answer is cached as a Boolean in c. Later
        // calls reuse it, but they log again at debug level (3 is Log.DEBUG) while it stays false.
        if (((Boolean) this.c) == null) {
            this.c = Boolean.valueOf(context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0);
        }
        if (!((Boolean) this.c).booleanValue() && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.c).booleanValue();
    }

    public boolean g(Context context) {
        // Same scheme as f, with the WAKE_LOCK answer cached in b instead of c.
        if (((Boolean) this.b) == null) {
            this.b = Boolean.valueOf(context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0);
        }
        if (!((Boolean) this.b).booleanValue() && Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
        }
        return ((Boolean) this.b).booleanValue();
    }

    public v_2(Typeface typeface, MetadataTable metadataTable) {
        this.d = typeface;
        this.a = metadataTable;
        this.c = new MetadataNode(1024);
        // Vector lengths are read through the offset stored at the field.
        int charsField = metadataTable.fieldOffset(6);
        // fieldOffset returns 0 for an absent field, so a missing vector counts as length 0 and
        // the loop below does not run.
        int charCount;
        if (charsField != 0) {
            int vectorField = charsField + metadataTable.position;
            // The field stores a relative offset to the vector, and the vector's first int is its
            // length. For example, a field at 100 holding 40 puts the length at byte 140.
            charCount = ((ByteBuffer) metadataTable.buffer).getInt(((ByteBuffer) metadataTable.buffer).getInt(vectorField) + vectorField);
        } else {
            charCount = 0;
        }
        // Two chars are reserved per entry, enough for any code point written as a surrogate pair.
        // Entry i's id goes at index 2i.
        this.b = new char[charCount * 2];
        int sizeField = metadataTable.fieldOffset(6);
        int size;
        if (sizeField != 0) {
            int vectorField = sizeField + metadataTable.position;
            size = ((ByteBuffer) metadataTable.buffer).getInt(((ByteBuffer) metadataTable.buffer).getInt(vectorField) + vectorField);
        } else {
            size = 0;
        }
        for (int i = 0; i < size; i++) {
            EmojiMetadata metadata = new EmojiMetadata(this, i);
            TableReader item = metadata.metadataItem();
            int idField = item.fieldOffset(4);
            // Character.toChars writes one char for a BMP id, leaving slot 2i+1 as '\0', and two
            // chars for a supplementary id. An absent id field writes code point 0.
            Character.toChars(idField != 0 ? ((ByteBuffer) item.buffer).getInt(idField + item.position) : 0, (char[]) this.b, i * 2);
            TableReader item2 = metadata.metadataItem();
            int codepointsField = item2.fieldOffset(16);
            int codepointsLength;
            if (codepointsField != 0) {
                int vectorField = codepointsField + item2.position;
                codepointsLength = ((ByteBuffer) item2.buffer).getInt(((ByteBuffer) item2.buffer).getInt(vectorField) + vectorField);
            } else {
                codepointsLength = 0;
            }
            // An entry with zero code points throws IllegalArgumentException here, which aborts
            // the whole constructor.
            Preconditions.checkArgument(codepointsLength > 0, "invalid metadata codepoint length");
            MetadataNode rootNode = (MetadataNode) this.c;
            TableReader item3 = metadata.metadataItem();
            int lengthField = item3.fieldOffset(16);
            int length;
            if (lengthField != 0) {
                int vectorField = lengthField + item3.position;
                length = ((ByteBuffer) item3.buffer).getInt(((ByteBuffer) item3.buffer).getInt(vectorField) + vectorField);
            } else {
                length = 0;
            }
            // Passes the entry to the root node in c along with the index range 0 to length−1. For
            // example, a two-code-point sequence passes 0 and 1.
            rootNode.put(metadata, 0, length - 1);
        }
    }

    // Shows the stored banner while it is active, not shown too recently and under its display limit.
    public void c() {
        if (((Dictionary) this.a) == null) {
            return;
        }
        Date date2 = new Date();
        try {
            Date date = IsoDates.parseIsoDate(((Dictionary) this.a).getString("startTime"));
            // The window ends at start + validMinutes × 60000 ms. For example, a start at 10:00
            // with validMinutes 30 stays active until 10:30. Both ends are strict: start must be
            // before now and end after now.
            long time = ((Dictionary) this.a).getLong("validMinutes") * 60000L + date.getTime();
            if (date.before(date2) && new Date(time).after(date2)) {
                Date date3 = AppPrefs.getDate("bannerLastDisplay");
                // A banner with no stored last-display date passes. Otherwise, more than
                // repeatInterval minutes must have elapsed since it was last shown.
                if (date3 == null || date2.getTime() - date3.getTime() > ((Dictionary) this.a).getLong("repeatInterval") * 60000L) {
                    int displayCount = AppPrefs.getInt("kBannerDisplayCount");
                    // With repeatLimit 3, the banner shows only while the count is 0, 1 or 2.
                    if (displayCount < ((Dictionary) this.a).getInt("repeatLimit")) {
                        int priority = ((Dictionary) this.a).getInt("priority");
                        String url = ((Dictionary) this.a).getString("url");
                        // A null currentActivity, a bad date or a missing key throws here, and the
                        // catch below only prints the stack trace, so the banner is skipped.
                        View bannerView = ResortApplication.currentActivity.getLayoutInflater().inflate(2131558502, null);
                        bannerView.setOnClickListener(new CellClickListener(this, url, 1));
                        TextView textView = (TextView) bannerView.findViewById(2131362782);
                        TextView textView2 = (TextView) bannerView.findViewById(2131362423);
                        ImageView imageView = (ImageView) bannerView.findViewById(2131362278);
                        String title = ((Dictionary) this.a).getString("title");
                        // A null or empty title hides the title view (8 is View.GONE).
                        if (title == null || title.length() <= 0) {
                            textView.setVisibility(8);
                        } else {
                            textView.setText(title);
                        }
                        String message = ((Dictionary) this.a).getString("message");
                        if (url != null) {
                            message = message + "\n\u00a0\nTap for more information\u2026";
                        }
                        textView2.setText(message);
                        imageView.setImageResource(priority == 0 ? 2131230840 : 2131230841);
                        PopupWindow popupWindow = new PopupWindow(bannerView, -2, -2);
                        // The window is kept in c so that h can dismiss it when a newer banner
                        // arrives.
                        this.c = popupWindow;
                        popupWindow.setElevation(5.0f);
                        PopupWindow popupWindow2 = (PopupWindow) this.c;
                        popupWindow2.showAtLocation((View) ResortApplication.currentActivity.findViewById(2131362205), 17, 0, -400);
                        // Only a low-priority banner without a link schedules the task held in d,
                        // which runs on the main-looper handler after 5 seconds.
                        if (priority == 0 && url == null) {
                            ((Handler) this.b).postDelayed((PushRetryTask) this.d, 5000L);
                        }
                        // The counter is bumped after the banner is shown, so repeatLimit caps the
                        // number of displays.
                        AppPrefs.putInt(displayCount + 1, "kBannerDisplayCount");
                        AppPrefs.putDate("bannerLastDisplay", null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void h(Dictionary dictionary) {
        // Any positive priority rejects the dictionary outright, and the current banner stays.
        if (dictionary.getInt("priority") > 0) {
            return;
        }
        String url = dictionary.getString("url");
        if (url != null && !url.startsWith("http") && !url.startsWith("HTTP")) {
            dictionary.put("http://".concat(url), "url");
        }
        this.a = dictionary;
        PopupWindow popupWindow = (PopupWindow) this.c;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The last-display date is reset to epoch 0 and the count to 0, so the new banner clears
        // both the interval check and the limit check in c.
        AppPrefs.putJson("bannerDictionary", (Dictionary) this.a);
        AppPrefs.putDate("bannerLastDisplay", new Date(0L));
        AppPrefs.putInt(0, "kBannerDisplayCount");
        // The banner is shown at once only in the foreground. The receiver registered for kind 7
        // exists to handle the ".appToForeground" event.
        if (ResortApplication.foreground) {
            c();
        }
    }

    public v_2(int kind) {
        switch (kind) {
            // Kind 1 prepares the graph state used by b: a pool, the node-to-dependencies map in
            // b, and a list and a set.
            case 1:
                this.a = new Pools.SimplePool(10);
                this.b = new SimpleArrayMap(0);
                this.c = new ArrayList();
                this.d = new HashSet();
                break;
            // Kind 7 wires up the banner: a main-looper handler in b, the delayed task in d, a
            // receiver for ".appToForeground", and any stored "bannerDictionary" reloaded into a.
            case 7:
                this.b = new Handler(Looper.getMainLooper());
                this.d = new PushRetryTask(this, 3);
                ResortApplication.eventBus.registerReceiver(new MultiActionReceiver(this, 7), new IntentFilter(".appToForeground"));
                this.a = (Dictionary) AppPrefs.parseStoredXml("bannerDictionary");
                break;
            // Every other kind, including the 0 that d() passes, leaves a, b and c null and gives
            // d an empty ArrayDeque.
            default:
                this.a = null;
                this.b = null;
                this.c = null;
                this.d = new ArrayDeque();
                break;
        }
    }
}
