/*
 * Tests SqliteTableHelper through ItemTable, a subclass with one table named items. The table is
 * created on first open, and a database whose stored version was changed comes back with the table
 * empty and at version 1.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteTableHelperTest {

    static class ItemTable extends SqliteTableHelper {
        ItemTable(Context context) {
            super(context, "items.db");
        }

        @Override
        protected String getTableName() {
            return "items";
        }

        @Override
        protected String getCreateTableSql() {
            return "CREATE TABLE items (name TEXT)";
        }
    }

    @Test
    public void createsTableAndVersionChangeRecreatesIt() {
        Context context = RuntimeEnvironment.getApplication();
        ItemTable table = new ItemTable(context);
        SQLiteDatabase db = table.getWritableDatabase();
        db.execSQL("INSERT INTO items (name) VALUES (?)", new Object[]{"a"});
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "items"));
        // Stores a version unlike the helper's own, which is 1 per the final assertion, so the
        // next open goes through the version-change path.
        db.setVersion(3);
        // Closing lets the new ItemTable open the file again.
        table.close();

        db = new ItemTable(context).getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "items"));
        assertEquals(1, db.getVersion());
    }
}
