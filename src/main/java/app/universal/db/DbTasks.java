/*
 * Runs database reads, inserts and deletes on AsyncTask background threads against the shared
 * AppDatabase connection, then reports back on the main thread through ListCallback or
 * ResultCallback. Queries turn each row into a new instance of a given class by matching column
 * names to declared field names through reflection. Inserts take the table name from the bean's
 * class name and the column values from its int and String fields. Outcomes reach the caller as
 * onSuccess or as onMessage with the text "error".
 */
package app.universal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbTasks {

    /**
     * beanClass needs a no-argument constructor, and every selected column must match a field
     * declared on beanClass itself, so aliases in sql may be needed. Any mismatch or reflection
     * failure replaces the whole result with the "error" marker.
     */
    public static void queryRows(final Context c, final String sql, final String[] args, final Class beanClass,
                                 final ListCallback callback) {

        new AsyncTask<Void, Integer, List>() {
            @Override
            protected List doInBackground(Void[] params) {
                List list = new ArrayList();
                Cursor cursor = null;

                try {
                    SQLiteDatabase db = AppDatabase.getDatabase(c);
                    cursor = db.rawQuery(sql, args);
                    while (cursor.moveToNext()) {
                        Object instance = beanClass.newInstance();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // getDeclaredField ignores inherited fields. A column with no
                            // same-named field throws NoSuchFieldException and fails the query.
                            Field f = beanClass.getDeclaredField(cursor.getColumnName(i));
                            f.setAccessible(true);
                            // The field's type must accept the boxed Integer, String, byte[] or
                            // Float produced here. A NULL column matches no branch, so its field
                            // keeps the value the constructor gave it.
                            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                                f.set(instance, cursor.getInt(i));
                            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                                f.set(instance, cursor.getString(i));
                            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                                f.set(instance, cursor.getBlob(i));
                            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                                f.set(instance, cursor.getFloat(i));
                            }
                        }
                        list.add(instance);
                    }
                } catch (Exception e) {
                    // On failure the partial rows are dropped and only the marker is left.
                    list.clear();
                    list.add("error");
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List list) {
                // The failure marker is the sole element of a failed query's list.
                if (list.size() == 1) {
                    if ("String".equals(list.get(0).getClass().getSimpleName()) &&
                            "error".equals(list.get(0))) {
                        callback.onMessage((String) list.get(0));
                    } else {
                        callback.onSuccess(list);
                    }
                } else {
                    callback.onSuccess(list);
                }
            }
        }.execute();
    }

    /**
     * The table name is the class's simple name with a trailing "Bean" removed: TranslateBean
     * becomes "Translate", which SQLite matches to the translate table because table names are
     * case-insensitive. A class named exactly "Bean" keeps its name, since the name must be longer
     * than 4.
     */
    public static void insertBean(final Context c, final Object data, final ResultCallback callback) {

        new AsyncTask<Object, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Object[] params) {
                SQLiteDatabase db;
                long count = 0;
                try {
                    String name = data.getClass().getSimpleName();
                    if (name.length() > 4 && name.endsWith("Bean")) {
                        name = name.substring(0, name.length() - 4);
                    }
                    db = AppDatabase.getDatabase(c);
                    Field[] fields = data.getClass().getDeclaredFields();
                    ContentValues values = new ContentValues();
                    for (Field f : fields) {
                        f.setAccessible(true);
                        // Only fields of type int and String become columns. Other types,
                        // including Integer, are skipped. An int field named "id" is left out so
                        // AUTOINCREMENT assigns it. A null String is stored as an empty string,
                        // not NULL.
                        if (f.getType().toString().equals("int")) {
                            if (!"id".equals(f.getName())) {
                                values.put(f.getName(), f.getInt(data));
                            }
                        } else if (f.getType().toString().equals("class java.lang.String")) {
                            Object value = f.get(data);
                            if (value != null) {
                                values.put(f.getName(), value.toString());
                            } else {
                                values.put(f.getName(), "");
                            }
                        }
                    }
                    // insert returns the new row id, or -1 on failure. An exception leaves count
                    // at 0. onPostExecute sends both of those cases to onMessage. The id is
                    // narrowed to int before it is returned.
                    count = db.insert(name, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return (int) count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                if (count > 0) {
                    callback.onSuccess("success");
                } else {
                    callback.onMessage("error");
                }
            }
        }.execute(data);
    }

    /**
     * Deletes the rows of tbName where column equals the single value in args. column is
     * concatenated into the SQL, so it must be a real column name, while args binds the one "?"
     * placeholder. Deleting zero rows is reported as "error", the same as a failure.
     */
    public static void deleteRows(final Context c, final String tbName, final String column,
                                  final String[] args, final ResultCallback callback) {

        new AsyncTask<Void, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Void[] params) {
                SQLiteDatabase db = AppDatabase.getDatabase(c);
                return db.delete(tbName, column + "=?", args);
            }

            @Override
            protected void onPostExecute(Integer count) {
                if (count > 0) {
                    callback.onSuccess("success");
                } else {
                    callback.onMessage("error");
                }
            }
        }.execute();
    }
}
