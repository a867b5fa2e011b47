/*
 * Stores and reads play-history rows of the media_history_info table through a RoomDatabase, as
 * suspend operations Kotlin coroutines can call. The constructor builds three reusable statements:
 * an upsert, a delete by id and a delete of every row. The write methods run these inside a
 * transaction through CoroutinesRoom.execute. The two read methods bind their arguments to a
 * pooled query, run it through CoroutinesRoom.execute with a cancellation signal, and map each
 * cursor row back into a MediaHistoryInfo. The mediaItem column holds a string that the shared
 * DbConverters turns to and from a MediaItem, with NULL meaning no item.
 */
package com.dratefen.klibs.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratefen.core.beans.MediaHistoryInfo;
import com.dratefen.core.beans.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class MediaHistoryInfoDao_Impl implements MediaHistoryInfoDao {
  /**
   * Database that every statement, query and transaction in this class runs against; it is never
   * replaced after construction.
   */
  private final RoomDatabase __db;

  /**
   * Binds a MediaHistoryInfo into the upsert statement; reused for every insert call.
   */
  private final EntityInsertionAdapter<MediaHistoryInfo> __insertionAdapterOfMediaHistoryInfo;

  /**
   * Binds only the id of a MediaHistoryInfo, so a delete matches rows by id alone.
   */
  private final EntityDeletionOrUpdateAdapter<MediaHistoryInfo> __deletionAdapterOfMediaHistoryInfo;

  /**
   * Statement with no arguments, acquired and released around each deleteAll call so the compiled
   * SQL can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * One converter instance serves both directions: fromMediaItem when binding and toMediaItem when
   * reading rows.
   */
  private final DbConverters __dbConverters = new DbConverters();

  public MediaHistoryInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaHistoryInfo = new EntityInsertionAdapter<MediaHistoryInfo>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE makes a row that conflicts with an existing key replace it instead of
        // failing, and nullif turns an id of 0 into NULL. For example, an id of 0 is stored as
        // NULL while an id of 7 is bound as 7.
        return "INSERT OR REPLACE INTO `media_history_info` (`id`,`vod_id`,`sourceUrl`,`playFromItem`,`playItemIndex`,`playItemName`,`playTime`,`timeStamp`,`mediaItem`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MediaHistoryInfo value) {
        // Parameters are bound in the same order as the column list in createQuery, starting at
        // index 1; changing one requires changing the other.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getVod_id());
        stmt.bindString(3, value.getSourceUrl());
        stmt.bindString(4, value.getPlayFromItem());
        stmt.bindLong(5, value.getPlayItemIndex());
        stmt.bindString(6, value.getPlayItemName());
        stmt.bindLong(7, value.getPlayTime());
        stmt.bindLong(8, value.getTimeStamp());
        // A null MediaItem and a null converter result both end as SQL NULL in column 9 rather
        // than as a string.
        final String _tmp;
        if (value.getMediaItem() == null) {
          _tmp = null;
        } else {
          _tmp = __dbConverters.fromMediaItem(value.getMediaItem());
        }
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
      }
    };
    this.__deletionAdapterOfMediaHistoryInfo = new EntityDeletionOrUpdateAdapter<MediaHistoryInfo>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `media_history_info` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MediaHistoryInfo value) {
        // Parameter 1 is the only placeholder in the DELETE; the other fields of the value play no
        // part in matching.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM media_history_info";
      }
    };
  }

  /**
   * Returns Object because a suspend function seen from Java yields either the result or a
   * suspension marker; the Continuation resumes the caller with Unit once the row is written.
   */
  @Override
  public Object insert(final MediaHistoryInfo mediaHistoryInfo,
      final Continuation<? super Unit> continuation) {
    // The true flag asks CoroutinesRoom to treat this block as a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction means setTransactionSuccessful is reached only if the insert
        // did not throw; otherwise endTransaction in the finally rolls the write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfMediaHistoryInfo.insert(mediaHistoryInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Removes the row whose id matches mediaHistoryInfo; if no row has that id, nothing is removed
   * and no error is raised.
   */
  @Override
  public Object delete(final MediaHistoryInfo mediaHistoryInfo,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows deleted, which this method does not use.
          __deletionAdapterOfMediaHistoryInfo.handle(mediaHistoryInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Empties media_history_info for every sourceUrl, not just one.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The acquired statement must be handed back through release, which the outer finally does
        // even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release runs after endTransaction, so the statement is returned only once the
          // transaction has closed.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns every history row for one sourceUrl, newest first; an unmatched sourceUrl gives an
   * empty list.
   */
  @Override
  public Object getAllHistory(final String sourceUrl,
      final Continuation<? super List<MediaHistoryInfo>> continuation) {
    // Sorting by timeStamp DESC puts larger timestamps first: stored values 100, 300 and 200 come
    // back as 300, 200, 100.
    final String _sql = "SELECT * FROM media_history_info WHERE sourceUrl = ? ORDER BY timeStamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sourceUrl);
    // The signal is passed to CoroutinesRoom.execute so the query can be cancelled with the
    // calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaHistoryInfo>>() {
      @Override
      public List<MediaHistoryInfo> call() throws Exception {
        // The false argument asks DBUtil not to copy the cursor; the cursor is read in place and
        // closed in the finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if
          // the result lacks a named column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vod_id");
          final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
          final int _cursorIndexOfPlayFromItem = CursorUtil.getColumnIndexOrThrow(_cursor, "playFromItem");
          final int _cursorIndexOfPlayItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "playItemIndex");
          final int _cursorIndexOfPlayItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "playItemName");
          final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playTime");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfMediaItem = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItem");
          // getCount sizes the list up front, since each row becomes exactly one element.
          final List<MediaHistoryInfo> _result = new ArrayList<MediaHistoryInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MediaHistoryInfo _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpVod_id;
            _tmpVod_id = _cursor.getString(_cursorIndexOfVodId);
            final String _tmpSourceUrl;
            _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
            final String _tmpPlayFromItem;
            _tmpPlayFromItem = _cursor.getString(_cursorIndexOfPlayFromItem);
            final int _tmpPlayItemIndex;
            _tmpPlayItemIndex = _cursor.getInt(_cursorIndexOfPlayItemIndex);
            final String _tmpPlayItemName;
            _tmpPlayItemName = _cursor.getString(_cursorIndexOfPlayItemName);
            final long _tmpPlayTime;
            _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final MediaItem _tmpMediaItem;
            final String _tmp;
            // NULL in mediaItem is checked before reading, so a missing item maps to a null
            // MediaItem without calling the converter.
            if (_cursor.isNull(_cursorIndexOfMediaItem)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfMediaItem);
            }
            if (_tmp == null) {
              _tmpMediaItem = null;
            } else {
              _tmpMediaItem = __dbConverters.toMediaItem(_tmp);
            }
            // Constructor arguments follow the same column order as the insert statement.
            _item = new MediaHistoryInfo(_tmpId,_tmpVod_id,_tmpSourceUrl,_tmpPlayFromItem,_tmpPlayItemIndex,_tmpPlayItemName,_tmpPlayTime,_tmpTimeStamp,_tmpMediaItem);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released only after the cursor is closed, whether mapping
          // succeeded or threw.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the rows matching both sourceUrl and vod_id as a list, which may be empty.
   */
  @Override
  public Object getHistoryInfo(final String sourceUrl, final String vod_id,
      final Continuation<? super List<MediaHistoryInfo>> continuation) {
    // There is no ORDER BY here, so SQL does not fix the order of the returned rows.
    final String _sql = "Select * FROM media_history_info WHERE sourceUrl = ? AND vod_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sourceUrl);
    _argIndex = 2;
    _statement.bindString(_argIndex, vod_id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MediaHistoryInfo>>() {
      @Override
      public List<MediaHistoryInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVodId = CursorUtil.getColumnIndexOrThrow(_cursor, "vod_id");
          final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
          final int _cursorIndexOfPlayFromItem = CursorUtil.getColumnIndexOrThrow(_cursor, "playFromItem");
          final int _cursorIndexOfPlayItemIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "playItemIndex");
          final int _cursorIndexOfPlayItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "playItemName");
          final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "playTime");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfMediaItem = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaItem");
          // Row mapping below repeats getAllHistory step for step; a schema change has to be
          // applied to both loops.
          final List<MediaHistoryInfo> _result = new ArrayList<MediaHistoryInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MediaHistoryInfo _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpVod_id;
            _tmpVod_id = _cursor.getString(_cursorIndexOfVodId);
            final String _tmpSourceUrl;
            _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
            final String _tmpPlayFromItem;
            _tmpPlayFromItem = _cursor.getString(_cursorIndexOfPlayFromItem);
            final int _tmpPlayItemIndex;
            _tmpPlayItemIndex = _cursor.getInt(_cursorIndexOfPlayItemIndex);
            final String _tmpPlayItemName;
            _tmpPlayItemName = _cursor.getString(_cursorIndexOfPlayItemName);
            final long _tmpPlayTime;
            _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            final MediaItem _tmpMediaItem;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfMediaItem)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfMediaItem);
            }
            if (_tmp == null) {
              _tmpMediaItem = null;
            } else {
              _tmpMediaItem = __dbConverters.toMediaItem(_tmp);
            }
            _item = new MediaHistoryInfo(_tmpId,_tmpVod_id,_tmpSourceUrl,_tmpPlayFromItem,_tmpPlayItemIndex,_tmpPlayItemName,_tmpPlayTime,_tmpTimeStamp,_tmpMediaItem);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // As in getAllHistory, the query goes back to its pool after the cursor closes.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns an empty list because DbConverters is created directly by this class rather than
   * supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
