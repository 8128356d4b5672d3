/*
 * SystemIdInfoDao keeps four untyped slots plus a kind that records the role they were filled for.
 * Kind 0 holds a Room database with an insert adapter and two delete statements for SystemIdInfo,
 * kind 5 holds a ViewPager2 with forward and backward page commands, and kind 8 holds a JSON web
 * signature's parts. Other constructors set kinds 1, 3, 4 and 6. Each method casts the slots to
 * what its role needs, so getSystemIdInfo and insertSystemIdInfo need kind 0 slots,
 * updatePageActions needs kind 5 slots, and a wrong pairing throws ClassCastException.
 */
package app.work

import android.database.Cursor
import android.util.SparseArray

import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.media3.common.TrackGroup
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl

import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.api.client.util.ArrayValueMap
import com.google.api.client.util.ClassInfo
import com.google.api.client.util.GenericData
import com.google.common.base.MoreObjects
import com.google.common.collect.ImmutableList

import java.lang.reflect.Type
import java.util.Arrays

open class SystemIdInfoDao {
    /**
     * Only toString reads kind, and it branches only on 8.
     */
    @JvmField
    val kind: Int
    /**
     * Of the four slots, only third is var. The others are fixed once a constructor returns.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    var third: Any? = null
    @JvmField
    val fourth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        // The general constructor stores kind as given and does not check that the slots match it.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Matches on both work spec id and generation. Columns are found by name, so their order in
     * the table does not matter, and a missing column throws. Returns null when no row matches,
     * and only the first row when several do.
     */
    fun getSystemIdInfo(id: WorkGenerationalId): SystemIdInfo? {
        val workSpecId = id.workSpecId
        val generation = id.generation
        val query = RoomSQLiteQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2)
        query.bindString(1, workSpecId)
        // The generation is bound as a long, the integer type that SQLite bind parameters take.
        query.bindLong(2, generation.toLong())
        val db: WorkDatabase = first as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = db.query(query)
        val result: SystemIdInfo?
        try {
            val workSpecIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "work_spec_id")
            val generationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "generation")
            val systemIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "system_id")
            if (cursor.moveToFirst()) {
                val foundWorkSpecId = cursor.getString(workSpecIdColumn)
                val foundGeneration = cursor.getInt(generationColumn)
                val foundSystemId = cursor.getInt(systemIdColumn)
                result = SystemIdInfo(foundWorkSpecId, foundGeneration, foundSystemId)
            } else {
                result = null
            }
        } finally {
            cursor.close()
            // Returns the query to Room's pool after the cursor is closed.
            query.release()
        }
        return result
    }

    /**
     * The adapter in second inserts with INSERT OR REPLACE, so a conflicting row is overwritten
     * instead of failing. If insert throws, the transaction is left unmarked and endTransaction
     * rolls it back.
     */
    fun insertSystemIdInfo(systemIdInfo: SystemIdInfo) {
        val db: WorkDatabase = first as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            @Suppress("UNCHECKED_CAST")
            (second as EntityInsertionAdapter<SystemIdInfo>).insert(systemIdInfo)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Replaces the pager's page accessibility actions with the ones that currently apply. */
    fun updatePageActions() {
        val backward = second as AccessibilityViewCommand
        val forward = first as AccessibilityViewCommand
        val pager = fourth as ViewPager2
        // All four page actions are removed up front, so none left over from an earlier state
        // survives when no branch below adds it back.
        var backwardId = android.R.id.accessibilityActionPageLeft
        ViewCompat.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageLeft)
        var rtl = 0
        ViewCompat.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageRight)
        ViewCompat.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageUp)
        ViewCompat.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageDown)
        // With no adapter, zero items or user input off, the pager is left with no page actions.
        if (pager.adapter != null) {
            val itemCount = pager.adapter!!.itemCount
            if (itemCount != 0 && pager.isUserInputEnabled) {
                // Orientation 0 is horizontal. In a right-to-left layout, forward maps to page
                // left and backward to page right. Left-to-right layouts use the reverse.
                if (pager.orientation == 0) {
                    if (pager.layoutDirection == 1) {
                        rtl = 1
                    }
                    val forwardId = if (rtl != 0) android.R.id.accessibilityActionPageLeft
                    else android.R.id.accessibilityActionPageRight
                    if (rtl != 0) {
                        backwardId = android.R.id.accessibilityActionPageRight
                    }
                    // Forward is offered only while the current item is below the last index. With
                    // 3 items, that is when it is 0 or 1.
                    if (pager.currentItem < itemCount - 1) {
                        ViewCompat.replaceAccessibilityAction(pager, AccessibilityActionCompat(forwardId, null), null, forward)
                    }
                    // Backward is offered only past the first page. On item 0 only forward can
                    // appear.
                    if (pager.currentItem > 0) {
                        ViewCompat.replaceAccessibilityAction(pager, AccessibilityActionCompat(backwardId, null), null, backward)
                        return
                    }
                } else {
                    // Vertical pagers use page down for forward and page up for backward, whatever
                    // the layout direction.
                    if (pager.currentItem < itemCount - 1) {
                        ViewCompat.replaceAccessibilityAction(pager, AccessibilityActionCompat(android.R.id.accessibilityActionPageDown, null), null, forward)
                    }
                    if (pager.currentItem > 0) {
                        ViewCompat.replaceAccessibilityAction(pager, AccessibilityActionCompat(android.R.id.accessibilityActionPageUp, null), null, backward)
                    }
                }
            }
        }
    }

    /**
     * Kind 8 prints only the header and payload, leaving out the signature and signed bytes. Every
     * other kind uses Object.toString.
     */
    override fun toString(): String {
        when (kind) {
            8 -> {
                val header = first as JsonWebSignature.Header?
                val payload = second as JsonWebToken.Payload
                return MoreObjects.toStringHelper(this).add("header", header).add("payload", payload).toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Kind 4 starts with four empty containers: two SimpleArrayMaps, a SparseArray and a
     * LongSparseArray.
     */
    constructor() {
        kind = 4
        first = SimpleArrayMap<Any?, Any?>(0)
        second = SparseArray<Any?>()
        third = LongSparseArray<Any?>()
        fourth = SimpleArrayMap<Any?, Any?>(0)
    }

    /**
     * Room DAO setup with a fixed kind of 0. Third deletes the row for one work spec id and
     * generation, and fourth deletes every generation of a work spec id.
     */
    constructor(db: WorkDatabase_Impl) {
        kind = 0
        first = db
        second = object : EntityInsertionAdapter<SystemIdInfo>(db) {
            override fun createQuery(): String {
                return "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)"
            }

            override fun bind(statement: SupportSQLiteStatement, value: SystemIdInfo) {
                // Values are bound in the column order of the INSERT statement: work spec id, then
                // generation, then system id.
                statement.bindString(1, value.workSpecId)
                statement.bindLong(2, value.generation.toLong())
                statement.bindLong(3, value.systemId.toLong())
            }
        }
        third = object : SharedSQLiteStatement(db) {
            override fun createQuery(): String {
                return "DELETE FROM SystemIdInfo where work_spec_id=? AND generation=?"
            }
        }
        fourth = object : SharedSQLiteStatement(db) {
            override fun createQuery(): String {
                return "DELETE FROM SystemIdInfo where work_spec_id=?"
            }
        }
    }

    constructor(header: JsonWebSignature.Header?, payload: JsonWebToken.Payload, signatureBytes: ByteArray, signedContentBytes: ByteArray) {
        kind = 8
        first = header
        second = payload
        third = signatureBytes
        fourth = signedContentBytes
    }

    /**
     * Null items are replaced by an empty list, so first is never null for kind 1.
     */
    constructor(items: Collection<*>?, settings: Any?, helper: Any?, handlers: Any?) {
        kind = 1
        val list: ImmutableList<*>
        if (items != null) {
            // copyOf takes a snapshot, so later changes to items do not show through, and null
            // elements are rejected.
            list = ImmutableList.copyOf(items)
        } else {
            list = ImmutableList.of<Any>()
        }
        first = list
        second = settings
        third = helper
        fourth = handlers
    }

    constructor(data: GenericData, builder: StringBuilder) {
        kind = 6
        // Slots are filled from fourth to first. Fourth is a one-element list holding the data's
        // runtime class, and third is that class's ClassInfo built with name case ignored.
        val dataClass = data.javaClass
        fourth = Arrays.asList<Type>(dataClass)
        third = ClassInfo.of(dataClass, true)
        second = builder
        first = ArrayValueMap(data)
    }

    /**
     * Third and fourth start as all-false arrays sized to the group's track count. A group of 3
     * tracks gets two arrays of three falses, while flags is stored as given.
     */
    constructor(groups: TrackGroup, flags: BooleanArray) {
        kind = 3
        first = groups
        second = flags
        val length = groups.length
        third = BooleanArray(length)
        fourth = BooleanArray(length)
    }

    /**
     * First moves one page forward and second one page back, both animated, and each returns true
     * to report the action as handled. Neither checks bounds itself, since updatePageActions
     * offers each only where a next or previous page exists.
     */
    constructor(pager: ViewPager2) {
        kind = 5
        fourth = pager
        first = AccessibilityViewCommand { _, _ -> pager.setCurrentItem(pager.currentItem + 1, true); true }
        second = AccessibilityViewCommand { _, _ -> pager.setCurrentItem(pager.currentItem - 1, true); true }
    }
}
