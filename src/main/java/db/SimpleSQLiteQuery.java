/*
 * Pairs an SQL string with an optional array of arguments and, when bound, pushes each argument
 * into a SupportSQLiteProgram through the typed bind call that matches its runtime class.
 */
package db;

public final class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final String sql;
    private final Object[] args;

    public SimpleSQLiteQuery(String query) {

        this(query, null);
    }

    /**
     * Dispatches on the runtime class of arg: Float is widened to double, and Integer, Short and
     * Byte are widened to long, so the program only ever sees null, blob, double, long or string.
     * Any other class, such as Character, throws IllegalArgumentException.
     */
    private static void bindArg(SupportSQLiteProgram program, int position, Object arg) {
        if (arg == null) {
            program.bindNull(position);

            return;
        }

        if (arg instanceof byte[]) {
            program.bindBlob(position, (byte[]) arg);

            return;
        }

        if (arg instanceof Float) {
            program.bindDouble(position, (float) arg);

            return;
        }

        if (arg instanceof Double) {
            program.bindDouble(position, (Double) arg);

            return;
        }

        if (arg instanceof Long) {
            program.bindLong(position, (long) arg);

            return;
        }

        if (arg instanceof Integer) {
            program.bindLong(position, (int) arg);

            return;
        }

        if (arg instanceof Short) {
            program.bindLong(position, (short) arg);

            return;
        }

        if (arg instanceof Byte) {
            program.bindLong(position, (byte) arg);

            return;
        }

        if (arg instanceof String) {
            program.bindString(position, (String) arg);

            return;
        }

        if (arg instanceof Boolean) {
            // Boolean gets stored as int 0 = false, 1 = true
            program.bindLong(position, (boolean) arg ? 1 : 0);

            return;
        }

        throw new IllegalArgumentException("Cannot bind " + arg + " at index " + position
                + " Supported types: null, byte[], float, double, long, int, short, byte, string");
    }


    /**
     * Positions are 1-based, as SQLite expects, because the pre-increment gives the first element
     * index 1. So {"a", 5} binds string "a" at 1 and long 5 at 2. A null array binds nothing.
     */
    public static void bindArgs(SupportSQLiteProgram program, Object[] bindArgs) {

        if (bindArgs == null) {
            return;
        }

        int index = 0;

        for (Object arg : bindArgs) {
            bindArg(program, ++index, arg);
        }
    }

    @Override
    public void bind(SupportSQLiteProgram statement) {

        bindArgs(statement, args);
    }

    @Override
    public String getSql() {

        return sql;
    }

    /**
     * Stores the array reference itself, so whatever the array holds when bind is called is what
     * gets bound.
     */
    public SimpleSQLiteQuery(String query, Object[] bindArgs) {

        super();

        sql = query;
        args = bindArgs;
    }
}
