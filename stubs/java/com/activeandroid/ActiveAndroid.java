// Stand-in for the ActiveAndroid ORM entry point (com.activeandroid.ActiveAndroid).
// Opens one SQLite database, creates a model's table the first time the class is used, and reads
// rows back into models by reflection over their @Column fields. Only what the app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";

    private static SQLiteOpenHelper sHelper;
    private static volatile SQLiteDatabase sDatabase;
    private static volatile boolean sSuccessful;

    // Tables already created in the open database. Cleared when a transaction rolls back, since
    // that also undoes any CREATE TABLE run inside it (CREATE ... IF NOT EXISTS makes a retry safe).
    private static final Set<Class<?>> sCreated =
            Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());
    private static final Map<Class<?>, List<Field>> sColumns = new ConcurrentHashMap<Class<?>, List<Field>>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database; a previous one is closed first.
     */
    public static synchronized void initialize(Context context) {
        dispose();
        sHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sDatabase = sHelper.getWritableDatabase();
    }

    public static synchronized void dispose() {
        if (sHelper != null) sHelper.close();
        sHelper = null;
        sDatabase = null;
        sCreated.clear();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
        sSuccessful = false;
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
        sSuccessful = true;
    }

    public static void endTransaction() {
        boolean successful = sSuccessful;
        getDatabase().endTransaction();
        if (!successful) sCreated.clear();
    }

    static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = sDatabase;
        if (db == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        return db;
    }

    /**
     * The model class's table name; creates the table (and its indexes) if this is its first use.
     */
    public static String tableName(Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        if (sCreated.contains(type)) return table;

        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            if (column.unique()) sql.append(" UNIQUE");
        }
        SQLiteDatabase db = getDatabase();
        db.execSQL(sql.append(")").toString());
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            if (column.index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + column.name()
                        + " ON " + table + " (" + column.name() + ")");
            }
        }
        sCreated.add(type);
        return table;
    }

    /**
     * The @Column fields of the class and its superclasses up to Model.
     */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = sColumns.get(type);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sColumns.put(type, fields);
        }
        return fields;
    }

    /**
     * The stored form of a value: Boolean as 1/0, Date as milliseconds, a model as its id,
     * integers as Long, anything else as String.
     */
    static Object value(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? 1L : 0L;
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof Model) return ((Model) value).getId();
        if (value instanceof Number) return ((Number) value).longValue();
        return value == null ? null : value.toString();
    }

    static void put(ContentValues values, String name, Object value) {
        Object stored = value(value);
        if (stored == null) values.putNull(name);
        else if (stored instanceof Long) values.put(name, (Long) stored);
        else values.put(name, (String) stored);
    }

    /**
     * Runs a query with args bound as typed parameters.
     */
    public static Cursor cursor(String sql, final Object[] args) {
        return getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                for (int i = 0; i < args.length; i++) bind(query, i + 1, value(args[i]));
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) program.bindNull(index);
        else if (value instanceof Long) program.bindLong(index, (Long) value);
        else program.bindString(index, (String) value);
    }

    /**
     * Runs a query and builds a model of the given class from each row. Model columns are read
     * back as the referenced row, or null when that row is gone.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, Object[] args) {
        List<T> models = new ArrayList<T>();
        List<Object[]> references = new ArrayList<Object[]>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Cursor cursor = cursor(sql, args);
            try {
                int idIndex = cursor.getColumnIndex("id");
                while (cursor.moveToNext()) {
                    T model = constructor.newInstance();
                    if (idIndex >= 0 && !cursor.isNull(idIndex)) model.mId = cursor.getLong(idIndex);
                    for (Field field : columns(type)) {
                        int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                        if (i < 0) continue;
                        Class<?> fieldType = field.getType();
                        if (cursor.isNull(i)) {
                            if (!fieldType.isPrimitive()) field.set(model, null);
                        } else if (Model.class.isAssignableFrom(fieldType)) {
                            // Loaded once the cursor is closed.
                            references.add(new Object[]{model, field, cursor.getLong(i)});
                        } else if (fieldType == String.class) {
                            field.set(model, cursor.getString(i));
                        } else if (fieldType == Boolean.class || fieldType == boolean.class) {
                            field.set(model, cursor.getLong(i) != 0);
                        } else if (fieldType == Date.class) {
                            field.set(model, new Date(cursor.getLong(i)));
                        } else if (fieldType == Long.class || fieldType == long.class) {
                            field.set(model, cursor.getLong(i));
                        } else {
                            field.set(model, cursor.getInt(i));
                        }
                    }
                    models.add(model);
                }
            } finally {
                cursor.close();
            }
            for (Object[] reference : references) {
                Field field = (Field) reference[1];
                field.set(reference[0], load(field.getType().asSubclass(Model.class), (Long) reference[2]));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return models;
    }

    private static <T extends Model> T load(Class<T> type, long id) {
        List<T> models = query(type, "SELECT * FROM " + tableName(type) + " WHERE id = ?", new Object[]{id});
        return models.isEmpty() ? null : models.get(0);
    }
}
