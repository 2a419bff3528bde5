/*
 * Base SQLiteOpenHelper for a single table at schema version 1. Subclasses supply the table name
 * and its CREATE statement. Any version change is handled by dropping and recreating the table,
 * which discards its rows. onOpen also forces that recreate when the stored version is anything
 * other than 1.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SqliteTableHelper extends SQLiteOpenHelper {

    public SqliteTableHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * getTableName() is concatenated into the SQL unquoted, so it must be a plain identifier; an
     * SQLException is printed and ignored.
     */
    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    protected abstract String getTableName();
    
    protected abstract String getCreateTableSql();

    private void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableSql());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade and downgrade behave the same. An exception from the create step is only
        // printed, which can leave the table absent.
        try {
            dropTable(db);
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            // A version of 0 or below goes through onUpgrade and one above 1 through onDowngrade;
            // exactly 1 leaves the table untouched.
            int oldVersion = db.getVersion();
            if (oldVersion <= 0) {
                onUpgrade(db, oldVersion, 1);
            }
            else if (oldVersion > 1) {
                onDowngrade(db, oldVersion, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            dropTable(db);
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
