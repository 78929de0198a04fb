// Stand-in for ActiveAndroid's query builder (com.activeandroid.query.Select, with its From part).
// Clauses are concatenated in call order; arguments are bound as typed SQL parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds one SQL string as calls arrive and runs it through ActiveAndroid.query or cursor; from
 * writes the SELECT prefix, so distinct must come before it and from before any join, where or
 * orderBy.
 */
public class Select {
    private final String[] mColumns;
    private boolean mDistinct;
    private Class<? extends Model> mType;
    private final StringBuilder mSql = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<Object>();

    /**
     * Without columns only the from-table's columns are read.
     */
    public Select(String... columns) {
        mColumns = columns;
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public Select from(Class<? extends Model> type) {
        mType = type;
        String table = ActiveAndroid.tableName(type);
        mSql.append("SELECT ").append(mDistinct ? "DISTINCT " : "")
                .append(mColumns.length == 0 ? table + ".*" : TextUtils.join(", ", mColumns))
                .append(" FROM ").append(table);
        return this;
    }

    public Select join(Class<? extends Model> type) {
        mSql.append(" JOIN ").append(ActiveAndroid.tableName(type));
        return this;
    }

    public Select on(String on) {
        mSql.append(" ON ").append(on);
        return this;
    }

    public Select where(String where, Object... args) {
        return clause(" WHERE ", where, args);
    }

    public Select and(String and, Object... args) {
        return clause(" AND ", and, args);
    }

    public Select or(String or, Object... args) {
        return clause(" OR ", or, args);
    }

    public Select orderBy(String orderBy) {
        mSql.append(" ORDER BY ").append(orderBy);
        return this;
    }

    private Select clause(String keyword, String sql, Object[] args) {
        mSql.append(keyword).append(sql);
        Collections.addAll(mArgs, args);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return ActiveAndroid.query((Class<T>) mType, mSql.toString(), mArgs.toArray());
    }

    /**
     * The first row, or null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<T> models = ActiveAndroid.query((Class<T>) mType, mSql + " LIMIT 1", mArgs.toArray());
        return models.isEmpty() ? null : models.get(0);
    }

    public boolean exists() {
        Cursor cursor = ActiveAndroid.cursor(mSql + " LIMIT 1", mArgs.toArray());
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
