/*
 * The arguments bind sets must match the placeholders in the getSql text.
 */
package db;

/**
 * A query whose SQL text and arguments are handed to a database together; the database calls
 * bind on the program it compiled from getSql.
 */
public interface SupportSQLiteQuery {

    String getSql();

    void bind(SupportSQLiteProgram statement);
}
