package app.work

import accessibility.AccessibilityAction

import android.database.Cursor
import android.util.SparseArray

import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl

import collect.ImmutableSeq
import collect.RegularSeq

import collection.IndexedMap
import collection.LongKeyedArray

import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken

import common.TrackGroups

import core.ViewHelper

import db.SqlQuery

import dbutil.CursorUtils

import json.GenericRecord

import pager.PageCommand

import support.ContextHelper

import java.lang.reflect.Type
import java.util.Arrays

/**
 * The four untyped slots hold different types depending on the constructor used, and kind records
 * which one was used. Each method casts the slots to one constructor's types, so calling it on an
 * instance built another way throws ClassCastException.
 */
open class SystemIdInfoDao {
    @JvmField
    val kind: Int
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    var third: Any? = null
    @JvmField
    val fourth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Returns the row for this exact work spec id and generation, or null when none matches. Only
     * the first row is read if several match.
     */
    fun getSystemIdInfo(id: WorkId): SystemIdInfo? {
        val workSpecId = id.workSpecId
        val generation = id.generation
        val query = SqlQuery.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        query.bindString(1, workSpecId)
        query.bindLong(2, generation.toLong())
        val db: WorkDatabase = first as WorkDatabase_Impl
        // Room rejects this blocking query while a suspending transaction is open on this thread.
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = db.query(query)
        val result: SystemIdInfo?
        try {
            // A missing column throws here, inside the try, so the cursor and query are still
            // freed.
            val workSpecIdColumn = CursorUtils.getColumnIndexOrThrow(cursor, "work_spec_id")
            val generationColumn = CursorUtils.getColumnIndexOrThrow(cursor, "generation")
            val systemIdColumn = CursorUtils.getColumnIndexOrThrow(cursor, "system_id")
            if (cursor.moveToFirst()) {
                val foundWorkSpecId = cursor.getString(workSpecIdColumn)
                val foundGeneration = cursor.getInt(generationColumn)
                val foundSystemId = cursor.getInt(systemIdColumn)
                result = SystemIdInfo(foundWorkSpecId, foundGeneration, foundSystemId)
            } else {
                result = null
            }
        } finally {
            // The cursor is closed before the query goes back to the pool, and the query must not
            // be used after release.
            cursor.close()
            query.release()
        }
        return result
    }

    /**
     * If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
     * insert back.
     */
    fun insertSystemIdInfo(systemIdInfo: SystemIdInfo) {
        val db: WorkDatabase = first as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (second as ProfileFragment).insert(systemIdInfo)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Replaces the pager's page accessibility actions with the ones that currently apply. */
    fun updatePageActions() {
        val backward = second as PageCommand
        val forward = first as PageCommand
        val pager = fourth as ViewPager2
        var backwardId = android.R.id.accessibilityActionPageLeft
        // All four page actions are removed first, so only those valid for the current position
        // are added back.
        ViewHelper.removeAction(pager, android.R.id.accessibilityActionPageLeft)
        var rtl = 0
        ViewHelper.notifyAccessibilityStateChanged(pager, 0)
        ViewHelper.removeAction(pager, android.R.id.accessibilityActionPageRight)
        ViewHelper.notifyAccessibilityStateChanged(pager, 0)
        ViewHelper.removeAction(pager, android.R.id.accessibilityActionPageUp)
        ViewHelper.notifyAccessibilityStateChanged(pager, 0)
        ViewHelper.removeAction(pager, android.R.id.accessibilityActionPageDown)
        ViewHelper.notifyAccessibilityStateChanged(pager, 0)
        // With no adapter, zero items or pager.r false, the pager is left with no page actions.
        if (pager.adapter != null) {
            val itemCount = pager.adapter!!.itemCount
            if (itemCount != 0 && pager.r) {
                // Orientation 0 is horizontal. Vertical pagers use page up and page down instead.
                if (pager.orientation == 0) {
                    // Layout direction 1 is right-to-left, where forward becomes page-left and
                    // backward becomes page-right.
                    if (pager.g.b.layoutDirection == 1) {
                        rtl = 1
                    }
                    val forwardId = if (rtl != 0) android.R.id.accessibilityActionPageLeft
                    else android.R.id.accessibilityActionPageRight
                    if (rtl != 0) {
                        backwardId = android.R.id.accessibilityActionPageRight
                    }
                    // Forward is offered only while d is below the last index. With 3 items, that
                    // is when d is 0 or 1.
                    if (pager.d < itemCount - 1) {
                        ViewHelper.replaceAction(pager, AccessibilityAction(forwardId), forward)
                    }
                    if (pager.d > 0) {
                        ViewHelper.replaceAction(pager, AccessibilityAction(backwardId), backward)
                        return
                    }
                } else {
                    if (pager.d < itemCount - 1) {
                        ViewHelper.replaceAction(pager, AccessibilityAction(android.R.id.accessibilityActionPageDown), forward)
                    }
                    if (pager.d > 0) {
                        ViewHelper.replaceAction(pager, AccessibilityAction(android.R.id.accessibilityActionPageUp), backward)
                    }
                }
            }
        }
    }

    /**
     * Only kind 8 has its own text, for example SystemIdInfoDao{header=..., payload=...}. Other
     * kinds use Object's default.
     */
    override fun toString(): String {
        when (kind) {
            8 -> {
                val simpleName = javaClass.simpleName
                val helper = CellHolder(29)
                // Header may be null and is then printed as "null".
                val header = first as JsonWebSignature.Header?
                val headerHolder = CellHolder(29)
                // helper is an empty head node, and its third slot points at the first printed
                // holder.
                helper.third = headerHolder
                headerHolder.second = header
                headerHolder.first = "header"
                val payload = second as JsonWebToken.Payload
                val payloadHolder = CellHolder(29)
                headerHolder.third = payloadHolder
                payloadHolder.second = payload
                payloadHolder.first = "payload"
                val builder = StringBuilder(32)
                builder.append(simpleName)
                builder.append('{')
                // Walk the linked name/value holders
                var holder = helper.third as CellHolder?
                var separator = ""
                // The separator is empty before the first entry and ", " after it.
                while (holder != null) {
                    builder.append(separator)
                    val name = holder.first as String?
                    if (name != null) {
                        builder.append(name)
                        builder.append('=')
                    }
                    builder.append(holder.second)
                    holder = holder.third as CellHolder?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    constructor() {
        kind = 4
        first = IndexedMap(0)
        second = SparseArray<Any?>()
        third = LongKeyedArray()
        fourth = IndexedMap(0)
    }

    constructor(db: WorkDatabase_Impl) {
        kind = 0
        first = db
        second = ProfileFragment(db, 2)
        third = StatementHolder(db, 0)
        fourth = StatementHolder(db, 1)
    }

    /**
     * Signature and signed content bytes are kept in third and fourth but are not printed by
     * toString.
     */
    constructor(header: JsonWebSignature.Header?, payload: JsonWebToken.Payload, signatureBytes: ByteArray, signedContentBytes: ByteArray) {
        kind = 8
        first = header
        second = payload
        third = signatureBytes
        fourth = signedContentBytes
    }

    /**
     * Null items are replaced by RegularSeq.EMPTY, so first is never null for kind 1.
     */
    constructor(items: RegularSeq?, settings: Settings, helper: ContextHelper, handlers: Handlers) {
        kind = 1
        val list: ImmutableSeq
        if (items != null) {
            list = ImmutableSeq.copyOf(items)
        } else {
            list = RegularSeq.EMPTY
        }
        first = list
        second = settings
        third = helper
        fourth = handlers
    }

    constructor(data: GenericRecord, builder: StringBuilder) {
        kind = 6
        val dataClass = data.javaClass
        fourth = Arrays.asList<Type>(dataClass)
        third = com.google.api.client.util.h_2.b(dataClass, true)
        second = builder
        first = CellHolder(data)
    }

    /**
     * The third and fourth arrays are new, sized to groups.length and start all false.
     */
    constructor(groups: TrackGroups, flags: BooleanArray) {
        kind = 3
        first = groups
        second = flags
        val length = groups.length
        third = BooleanArray(length)
        fourth = BooleanArray(length)
    }

    /**
     * updatePageActions uses first, command 0, for forward moves and second, command 1, for
     * backward moves.
     */
    constructor(pager: ViewPager2) {
        kind = 5
        fourth = pager
        first = PageCommand(this, 0)
        second = PageCommand(this, 1)
    }
}
