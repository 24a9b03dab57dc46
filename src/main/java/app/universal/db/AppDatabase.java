/*
 * Opens one shared SQLite connection to "application.db" at schema version 2 and keeps its single
 * translate table current: onCreate runs the full create step, and onUpgrade replays every
 * numbered step above the stored version.
 */
package app.universal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Writable connection cached for the whole process. It is set by the first getDatabase call
     * and returned by all later ones.
     */
    private static SQLiteDatabase sDatabase;

    public AppDatabase(Context context) {
        super(context, "application.db", null, 2);
    }

    /**
     * A helper is built on every call, but only the first call's helper opens the database. Later
     * calls just return the cached connection.
     */
    public static SQLiteDatabase getDatabase(Context c) {
        AppDatabase db = new AppDatabase(c);
        if (sDatabase == null) {
            sDatabase = db.getWritableDatabase();
        }
        return sDatabase;
    }

    // version -1 creates the schema, later versions migrate it
    private void applyVersion(SQLiteDatabase db, int version) {

        switch (version) {
            case 2:
                db.execSQL("alter table translate add column originLan nvarchar");
                break;
            case -1:
                db.execSQL("CREATE TABLE [translate] (\n" +
                        "  [id] integer NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                        "  [originLan] nvarchar,\n" +
                        "  [strResult] nvarchar,\n" +
                        "  [strOrigin] nvarchar)");
                break;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        applyVersion(db, -1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The pre-increment skips the version already applied. Upgrading from 1 to 2 runs
        // applyVersion(db, 2) once, which adds originLan. A fresh install goes through onCreate
        // instead.
        while (++oldVersion <= newVersion) {
            applyVersion(db, oldVersion);
        }
    }
}
