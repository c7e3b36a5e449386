/*
 * Keeps every entity in one SQLite table keyed by kind and id, with the entity serialized by Gson.
 * Every write goes through insert, which replaces any record with the same kind and id, so saving
 * an id under another parent moves it there. replaceAll swaps one parent's whole list inside a
 * transaction. Reads sort by position and then by rowid, and the feed pages filter and slice that
 * list in memory.
 */
package com.renvirix.data.facades

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.renvirix.data.model.feed.ActivityFeedItems

/**
 * The local database: each record is one entity stored as JSON under its kind and id, optionally
 * filed under a parent (a school, a class) and kept in the order it was saved.
 */
class PersistenceFacade(context: Context, private val gson: Gson) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE records (kind TEXT NOT NULL, id TEXT NOT NULL, parent TEXT NOT NULL, " +
                "position INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (kind, id))"
        )
    }

    /**
     * Any version change discards all stored data, and the table is rebuilt empty.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS records")
        onCreate(db)
    }

    /**
     * Replaces every record of the kind under the parent with the given ones, in their order.
     */
    fun <T : Any> replaceAll(kind: String, parent: String, items: List<T>, id: (T) -> String) {
        val db = writableDatabase
        db.beginTransaction()
        // If a step throws before setTransactionSuccessful, endTransaction rolls back and the old
        // list stays in place.
        try {
            db.delete("records", "kind = ? AND parent = ?", arrayOf(kind, parent))
            // Positions run from 0 in list order. A repeated id within the list keeps only its
            // last item.
            items.forEachIndexed { position, item -> insert(db, kind, id(item), parent, position, item) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * A single save gets position 0 and, by default, an empty parent. Re-saving replaces the row,
     * which can change its rowid and so its place among records with equal positions.
     */
    fun <T : Any> save(kind: String, id: String, item: T, parent: String = "") =
        insert(writableDatabase, kind, id, parent, 0, item)

    /**
     * Returns null when no record of that kind and id exists; the parent plays no part.
     */
    fun <T> get(kind: String, id: String, type: Class<T>): T? =
        readableDatabase.query("records", arrayOf("json"), "kind = ? AND id = ?", arrayOf(kind, id), null, null, null)
            .use { if (it.moveToFirst()) gson.fromJson(it.getString(0), type) else null }

    fun <T> getAll(kind: String, type: Class<T>, parent: String? = null): List<T> {
        // A null parent reads the kind across all parents, while an empty string reads only the
        // records saved without a parent.
        val selection = if (parent == null) "kind = ?" else "kind = ? AND parent = ?"
        val args = if (parent == null) arrayOf(kind) else arrayOf(kind, parent)
        // Records with equal positions keep the order of their rowids.
        return readableDatabase.query("records", arrayOf("json"), selection, args, null, null, "position, rowid")
            .use { cursor -> List(cursor.count) { cursor.moveToPosition(it); gson.fromJson(cursor.getString(0), type) } }
    }

    fun delete(kind: String, id: String) {
        writableDatabase.delete("records", "kind = ? AND id = ?", arrayOf(kind, id))
    }

    fun getSchoolActivityFeedItems(pageNumber: Int) = feedPage(pageNumber) { true }

    /**
     * Both ids must equal the item's fields exactly; a null id matches only items whose field is
     * also null.
     */
    fun getTeacherActivityFeedItems(pageNumber: Int, organizationId: String?, classId: String?) =
        feedPage(pageNumber) { it.organizationId == organizationId && it.classId == classId }

    fun getPupilActivityFeedItems(pageNumber: Int, organizationId: String?, pupilId: String?) =
        feedPage(pageNumber) { it.organizationId == organizationId && it.pupilId == pupilId }

    /**
     * One page of the stored feed items that pass the filter, in stored order; the first page is 0.
     */
    private fun feedPage(pageNumber: Int, filter: (ActivityFeedItems) -> Boolean): List<ActivityFeedItems> =
        getAll(ACTIVITY_FEED, ActivityFeedItems::class.java).filter(filter)
            .drop(pageNumber * FEED_PAGE_SIZE).take(FEED_PAGE_SIZE)

    /**
     * Wipes all local data, as on logout.
     */
    fun clear(context: Context) {
        // Removes every row of every kind but keeps the table; the context is not used.
        writableDatabase.delete("records", null, null)
    }

    private fun insert(db: SQLiteDatabase, kind: String, id: String, parent: String, position: Int, item: Any) {
        val values = ContentValues().apply {
            put("kind", kind)
            put("id", id)
            put("parent", parent)
            put("position", position)
            put("json", gson.toJson(item))
        }
        // A clashing record is replaced whole, including its parent and position.
        db.insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val DATABASE_NAME = "renvirix.db"
        /**
         * Raising this runs onUpgrade, which empties the store.
         */
        const val DATABASE_VERSION = 1
        const val ACTIVITY_FEED = "activityFeed"
        /**
         * Page n skips n times 20 filtered items, so page 2 returns items 40 to 59, or fewer near
         * the end.
         */
        const val FEED_PAGE_SIZE = 20
    }
}
