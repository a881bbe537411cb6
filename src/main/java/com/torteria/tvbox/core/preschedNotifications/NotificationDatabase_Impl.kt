/*
 * Backs a database with a single notifications table. createOpenHelper installs a delegate at
 * schema version 1 that creates and drops the table, checks the schema on open and forwards
 * lifecycle events to registered callbacks. onOpen saves the database and starts invalidation
 * tracking before user callbacks run. dao() lazily creates one shared NotificationDao_Impl, and
 * clearAllTables empties the table inside a transaction.
 */
package com.torteria.tvbox.core.preschedNotifications

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Collections

class NotificationDatabase_Impl : NotificationDatabase()
{
	/**
	 * Volatile so the unlocked first check in dao() sees an instance fully published by another
	 * thread.
	 */
	@Volatile
	var notificationDao: NotificationDao_Impl? = null

	override fun createOpenHelper(configuration: DatabaseConfiguration): SupportSQLiteOpenHelper
	{
		// The first hash passed to RoomOpenHelper must match the one stored in room_master_table
		// by createAllTables. A mismatch makes the open helper treat the stored schema as
		// different.
		val roomOpenHelper: SupportSQLiteOpenHelper = configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
																				.builder(configuration.context)
																				.name(configuration.name)
																				.callback(RoomOpenHelper(configuration, object : RoomOpenHelper.Delegate(1)
																				{
																					override fun createAllTables(db: SupportSQLiteDatabase)
																					{
																						// time is the primary key and must not be null, so
																						// two notifications with the same time replace or
																						// conflict with each other. All other columns may be
																						// null.
																						db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`type` TEXT, `time` INTEGER NOT NULL, `title` TEXT, `message` TEXT, `icon` TEXT, PRIMARY KEY(`time`))")
																						db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
																						// OR REPLACE with a fixed id keeps exactly one row
																						// holding the identity hash.
																						db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '553d391c330d629580b4766e83f1ac8c')")
																					}

																					override fun dropAllTables(db: SupportSQLiteDatabase)
																					{
																						// Drops the data, then lets callbacks react through
																						// onDestructiveMigration. mCallbacks may be null,
																						// hence the safe call.
																						db.execSQL("DROP TABLE IF EXISTS `notifications`")

																						this@NotificationDatabase_Impl.mCallbacks?.forEach { callback -> callback.onDestructiveMigration(db) }
																					}

																					override fun onCreate(db: SupportSQLiteDatabase)
																					{
																						this@NotificationDatabase_Impl.mCallbacks?.forEach { callback -> callback.onCreate(db) }
																					}

																					override fun onOpen(db: SupportSQLiteDatabase)
																					{
																						// mDatabase must be set before the invalidation
																						// tracker is initialised on it and before callbacks
																						// see a ready database.
																						this@NotificationDatabase_Impl.mDatabase = db

																						this@NotificationDatabase_Impl.internalInitInvalidationTracker(db)

																						this@NotificationDatabase_Impl.mCallbacks?.forEach { callback -> callback.onOpen(db) }
																					}

																					override fun onPreMigrate(db: SupportSQLiteDatabase)
																					{
																						// Runs before any migration step on the open
																						// database.
																						dropFtsSyncTriggers(db)
																					}

																					override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult
																					{
																						val _columnsnotifications: HashMap<String, TableInfo.Column> = hashMapOf()
																						// The arguments are name, type, notNull, primary-key
																						// position (1-based, 0 means not a key), default
																						// value and origin. Only time has notNull true and
																						// position 1, matching PRIMARY KEY(`time`).
																						_columnsnotifications["type"] = TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
																						_columnsnotifications["time"] = TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
																						_columnsnotifications["title"] = TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
																						_columnsnotifications["message"] = TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
																						_columnsnotifications["icon"] = TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)

																						val _foreignKeysnotifications: HashSet<TableInfo.ForeignKey> = hashSetOf()
																						val _indicesnotifications: HashSet<TableInfo.Index> = hashSetOf()
																						val _infonotifications: TableInfo = TableInfo("notifications", _columnsnotifications, _foreignKeysnotifications, _indicesnotifications)
																						// Reads the real schema from the file. Equality
																						// covers columns, foreign keys and indices, so a
																						// missing or retyped column fails with both versions
																						// in the message.
																						val _existingnotifications: TableInfo = TableInfo.read(db, "notifications")

																						return if (!_infonotifications.equals(_existingnotifications))
																							RoomOpenHelper.ValidationResult(false,
																											 "notifications(com.torteria.tvbox.models.NotificationItemDataModel).\n"
																													+ " Expected:\n" + _infonotifications
																													+ "\n"
																													+ " Found:\n" + _existingnotifications)
																						else
																							RoomOpenHelper.ValidationResult(true, null)
																					}
																				}, "553d391c330d629580b4766e83f1ac8c", "35dabd05d0b79e00b0026846e988932a"))
																				.build())

		return roomOpenHelper
	}

	override fun clearAllTables()
	{
		// Rejects calls on the main thread unless the database was configured to allow them.
		super.assertNotMainThread()
		val db = super.openHelper.writableDatabase
		try
		{
			super.beginTransaction()
			// DELETE keeps the table and only removes rows. Inside the transaction, either all
			// rows go or none do.
			db.execSQL("DELETE FROM `notifications`")
			super.setTransactionSuccessful()
		}
		finally
		{
			// Ends the transaction in finally, so if the DELETE throws, no success mark is set and
			// the change rolls back.
			super.endTransaction()
		}
	}

	override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration>
	{
		// No automatic migrations exist, so the map of specs goes unused.
		return ArrayList()
	}

	override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>>
	{
		return hashSetOf()
	}

	override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>>
	{
		// Registers the DAO with an empty list, meaning it needs no type converters.
		return hashMapOf<Class<*>, List<Class<*>>>(
				Pair(NotificationDao::class.java, Collections.emptyList()))
	}

	override fun createInvalidationTracker(): InvalidationTracker
	{
		val _shadowTablesMap: HashMap<String, String> = hashMapOf()
		val _viewTables: HashMap<String, Set<String>> = hashMapOf()

		// The shadow and view maps are empty, so only the notifications table itself is observed
		// for changes.
		return InvalidationTracker(this, _shadowTablesMap, _viewTables, "notifications")
	}

	override fun dao(): NotificationDao
	{
		// Fast path without locking once the DAO exists.
		if (notificationDao != null)
		{
			return notificationDao!!
		}

		synchronized(this)
		{
			// Checks again under the lock so two threads racing past the first check cannot create
			// two DAO instances.
			if (notificationDao == null)
			{
				notificationDao = NotificationDao_Impl(this)
			}

			return notificationDao!!
		}
	}
}
