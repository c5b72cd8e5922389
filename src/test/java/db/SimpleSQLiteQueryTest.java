/*
 * Checks how SimpleSQLiteQuery hands its argument array to a SupportSQLiteProgram.
 * RecordingProgram writes each bind call down as text, and each test compares that list with the
 * calls it expects.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SimpleSQLiteQueryTest {

    /** Records each bind call as "kind@index=value". */
    private static class RecordingProgram implements SupportSQLiteProgram {
        final List<String> calls = new ArrayList<>();

        public void bindNull(int index) { calls.add("null@" + index); }
        public void bindLong(int index, long value) { calls.add("long@" + index + "=" + value); }
        public void bindDouble(int index, double value) { calls.add("double@" + index + "=" + value); }
        public void bindString(int index, String value) { calls.add("string@" + index + "=" + value); }
        /**
         * Logs the blob's length rather than its bytes, so the expected list can name it.
         */
        public void bindBlob(int index, byte[] value) { calls.add("blob@" + index + "=" + value.length); }
        public void close() { }
    }

    @Test
    public void bindsEachTypeAtPositionsFromOne() {
        RecordingProgram program = new RecordingProgram();
        // One argument for each rule: float and double bind as double; long, int, short and byte
        // bind as long; true binds as long 1; null binds as bindNull. Indexes count from 1, as in
        // SQLite.
        new SimpleSQLiteQuery("select ?", new Object[]{null, new byte[2], 1.5f, 2.5d, 3L, 4, (short) 5,
                (byte) 6, "x", true}).bind(program);
        assertEquals(List.of("null@1", "blob@2=2", "double@3=1.5", "double@4=2.5", "long@5=3", "long@6=4",
                "long@7=5", "long@8=6", "string@9=x", "long@10=1"), program.calls);
    }

    @Test
    public void noArgumentsBindNothing() {
        RecordingProgram program = new RecordingProgram();
        // The one-argument constructor has no arguments, so bind makes no calls.
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("select 1");
        query.bind(program);
        assertEquals("select 1", query.getSql());
        assertEquals(0, program.calls.size());
    }

    @Test
    public void unsupportedTypeIsRefused() {
        try {
            // The plain Object has no bind rule; the message must give its 1-based position, 2.
            SimpleSQLiteQuery.bindArgs(new RecordingProgram(), new Object[]{"a", new Object()});
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(true, e.getMessage().contains("at index 2"));
        }
    }
}
