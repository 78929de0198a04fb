/*
 * Gives every ActiveAndroid model a small set of generic static queries built with Select, plus a
 * helper that runs a block on a new thread.
 */
package br.com.torbefen.model;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.List;

public class BaseModel extends Model {
    public static <T extends Model> List<T> findAll(Class<T> klazz) {
        return new Select().from(klazz).execute();
    }

    public static <T extends Model> T findBy(Class<T> klazz, String field, Object value) {
        // The field name is pasted into the SQL text, while the value is passed as a bound "?"
        // parameter; executeSingle returns only one row.
        return new Select().from(klazz).where(field + " = ?", value).executeSingle();
    }

    public static <T extends Model> List<T> findWhere(Class<T> klazz, String field, Object value) {
        return new Select().from(klazz).where(field + " = ?", value).execute();
    }

    public static <T extends Model> List<T> orderBy(Class<T> klazz, String field, String sort) {
        // field and sort are joined with a space, so a call with "name" and "DESC" produces the
        // clause "name DESC".
        return new Select().from(klazz).orderBy(field + " " + sort).execute();
    }

    /**
     * Starts a new thread and returns at once without waiting, so the caller gets no result and no
     * exception from the block.
     */
    public static void executeSqlInBackground(final Runnable block) {
        Thread gameThread = new Thread() {
            @Override
            public void run() {
                block.run();
            }
        };
        gameThread.start();
    }
}
