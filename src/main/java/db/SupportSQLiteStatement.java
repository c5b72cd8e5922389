/*
 * Bindable compiled statement, executed either as an update/delete or as an insert.
 */
package db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {

    int executeUpdateDelete();

    long executeInsert();
}
