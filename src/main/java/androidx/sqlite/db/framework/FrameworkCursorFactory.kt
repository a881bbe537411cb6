/*
 * Adapts a Kotlin four-argument function into a framework SQLiteDatabase.CursorFactory that hands
 * each cursor request to it.
 */
package androidx.sqlite.db.framework

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import kotlin.jvm.functions.Function4

internal class FrameworkCursorFactory(private val callback: Function4<SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery, SQLiteCursor>) : SQLiteDatabase.CursorFactory {
	override fun newCursor(
		db: SQLiteDatabase?,
		masterQuery: SQLiteCursorDriver?,
		editTable: String?,
		query: SQLiteQuery?
	): Cursor {
		// A null query throws NullPointerException before the callback runs; the other arguments
		// pass through unchanged.
		return callback(db, masterQuery, editTable, query!!) as SQLiteCursor
	}
}
