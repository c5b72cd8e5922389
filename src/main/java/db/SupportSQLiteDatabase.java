/*
 * Contract for a database handle that begins and ends transactions, runs raw or argument-bound
 * SQL, compiles reusable statements and returns Cursor results for queries, optionally
 * cancellable, and is closed through Closeable.
 */
package db;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportSQLiteDatabase extends Closeable {

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    boolean inTransaction();

    boolean isOpen();

    String getPath();

    void execSQL(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    SupportSQLiteStatement compileStatement(String sql);

    Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

    Cursor query(SupportSQLiteQuery query);

    Cursor rawQuery(String sql);

    List getAttachedDbs();
}
