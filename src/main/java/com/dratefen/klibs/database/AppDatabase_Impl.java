/*
 * Implements the Room database for one table, media_history_info, at schema version 1.
 * createOpenHelper gives Room a delegate that creates, drops, validates and opens that schema, and
 * passes each lifecycle event on to any registered callbacks. The invalidation tracker watches the
 * same table. clearAllTables empties it inside a transaction, then checkpoints and vacuums.
 * mediaHistoryDao lazily builds a single DAO that shares this database.
 */
package com.dratefen.klibs.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unsynchronized first read in mediaHistoryDao sees a fully built
     * instance published by another thread; it stays null until the first call.
     */
    private volatile MediaHistoryInfoDao _mediaHistoryInfoDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration databaseConfiguration) {
        // The delegate is built with version 1, and the first hash string passed at the end is the
        // same value that createAllTables writes into room_master_table. Any schema change must
        // therefore update the table SQL, the validation columns and both hashes together.
        return databaseConfiguration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name).callback(new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(1) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // This column set must match the TableInfo built in onValidateSchema: id is the
                // autoincrement primary key, and mediaItem is the only nullable column.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `media_history_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vod_id` TEXT NOT NULL, `sourceUrl` TEXT NOT NULL, `playFromItem` TEXT NOT NULL, `playItemIndex` INTEGER NOT NULL, `playItemName` TEXT NOT NULL, `playTime` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `mediaItem` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with the fixed id 42 keeps room_master_table at a single row
                // even if creation runs again.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '959235654dbbcf5c6df755a28febb58f')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `media_history_info`");
                // mCallbacks is null when no callbacks were registered, so every notification loop
                // guards against it before iterating by index.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        // Runs after the table is dropped, so each callback learns that existing
                        // history rows were discarded rather than migrated.
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database is stored and the invalidation tracker initialised before callbacks
                // run, so code in a callback's onOpen can already query and observe the table.
                AppDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                AppDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Room's FTS sync triggers are removed before any migration runs; onPostMigrate
                // below has nothing to do afterwards.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each Column gives name, type affinity, not-null flag, primary-key position (1
                // only for id, 0 otherwise), default value (none) and the created-from flag.
                HashMap columns = new HashMap(9);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns.put("vod_id", new TableInfo.Column("vod_id", "TEXT", true, 0, null, 1));
                columns.put("sourceUrl", new TableInfo.Column("sourceUrl", "TEXT", true, 0, null, 1));
                columns.put("playFromItem", new TableInfo.Column("playFromItem", "TEXT", true, 0, null, 1));
                columns.put("playItemIndex", new TableInfo.Column("playItemIndex", "INTEGER", true, 0, null, 1));
                columns.put("playItemName", new TableInfo.Column("playItemName", "TEXT", true, 0, null, 1));
                columns.put("playTime", new TableInfo.Column("playTime", "INTEGER", true, 0, null, 1));
                columns.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                columns.put("mediaItem", new TableInfo.Column("mediaItem", "TEXT", false, 0, null, 1));
                HashSet foreignKeys = new HashSet(0);
                HashSet indices = new HashSet(0);
                TableInfo tableInfo = new TableInfo("media_history_info", columns, foreignKeys, indices);
                // Reads the live table's layout. Equality covers columns, foreign keys and
                // indices, so, for example, a database where mediaItem had become NOT NULL fails
                // validation, and the message shows both the expected and the found descriptions.
                TableInfo found = TableInfo.read(supportSQLiteDatabase, "media_history_info");
                if (tableInfo.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "media_history_info(com.dratefen.core.beans.MediaHistoryInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + found);
            }
        }, "959235654dbbcf5c6df755a28febb58f", "2c1d8483b508eb795c344c4e8d547e32")).build());
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so no shadow tables or views are involved; only changes to
        // media_history_info trigger invalidation notices.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "media_history_info");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Room's check rejects the call on the main thread, because the delete, checkpoint and
        // VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `media_history_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when the delete throws: the transaction is ended, and it rolls back if
            // setTransactionSuccessful was not reached. A full WAL checkpoint is then forced, and
            // its cursor is closed at once.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Maps the DAO class to the converter classes its implementation needs, so Room can verify
        // that they were supplied at build time.
        hashMap.put(MediaHistoryInfoDao.class, MediaHistoryInfoDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Neither auto-migration specs nor auto-migrations are defined, so both methods return
        // empty collections.
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return new ArrayList();
    }

    @Override // com.dratefen.klibs.database.AppDatabase
    public MediaHistoryInfoDao mediaHistoryDao() {
        MediaHistoryInfoDao mediaHistoryInfoDao;
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the null
        // check is repeated inside the lock so that two racing threads still create only one
        // MediaHistoryInfoDao_Impl.
        if (this._mediaHistoryInfoDao != null) {
            return this._mediaHistoryInfoDao;
        }
        synchronized (this) {
            if (this._mediaHistoryInfoDao == null) {
                this._mediaHistoryInfoDao = new MediaHistoryInfoDao_Impl(this);
            }
            mediaHistoryInfoDao = this._mediaHistoryInfoDao;
        }
        return mediaHistoryInfoDao;
    }
}
