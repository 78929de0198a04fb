// Stand-in for ActiveAndroid's Model base class (com.activeandroid.Model).
// Keeps no state but the row id (transient, so Gson ignores it); columns are the subclass's
// @Column fields, read and written by reflection in ActiveAndroid.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    transient Long mId;

    /**
     * The row id, or null before the first save.
     */
    public Long getId() {
        return mId;
    }

    /**
     * Inserts the row (setting the id), or updates it when it already has an id. A model column
     * stores the referenced row's id, so the referenced model must be saved first.
     */
    public void save() {
        String table = ActiveAndroid.tableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                ActiveAndroid.put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insertOrThrow(table, null, values);
        } else {
            db.update(table, values, "id = ?", new String[]{mId.toString()});
        }
    }

    public void delete() {
        if (mId == null) return;
        ActiveAndroid.getDatabase().delete(ActiveAndroid.tableName(getClass()), "id = ?", new String[]{mId.toString()});
    }

    /**
     * Rows of type whose foreignKey column holds this model's id.
     */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(ActiveAndroid.tableName(type) + "." + foreignKey + " = ?", getId()).execute();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Model) || mId == null) return false;
        return mId.equals(((Model) other).mId) && table().equals(((Model) other).table());
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * table().hashCode() + mId.hashCode();
    }

    private String table() {
        return getClass().getAnnotation(Table.class).name();
    }
}
