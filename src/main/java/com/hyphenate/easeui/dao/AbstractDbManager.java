package com.hyphenate.easeui.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;

/**
 * Base of the chat kit's table managers: one open helper and one DaoSession for the process.
 * initOpenHelper must run before any manager is used.
 */
public abstract class AbstractDbManager<T, K> {

    private static final String DB_NAME = "ease_ui.db";

    private static DaoMaster.OpenHelper openHelper;
    private static SQLiteDatabase sessionDb;
    protected static DaoSession daoSession;

    public static void initOpenHelper(Context context) {
        synchronized (AbstractDbManager.class) {
            if (openHelper == null) {
                openHelper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
            }
            openSession(openHelper.getWritableDatabase());
        }
    }

    /** Keeps the session while it runs on the same open database; makes a new one otherwise. */
    private static void openSession(SQLiteDatabase db) {
        if (daoSession == null || sessionDb != db || !db.isOpen()) {
            sessionDb = db;
            daoSession = new DaoMaster(db).newSession();
        }
    }

    public abstract AbstractDao<T, K> getAbstractDao();

    protected void openReadableDb() {
        synchronized (AbstractDbManager.class) {
            openSession(requireHelper().getReadableDatabase());
        }
    }

    protected void openWritableDb() {
        synchronized (AbstractDbManager.class) {
            openSession(requireHelper().getWritableDatabase());
        }
    }

    private static DaoMaster.OpenHelper requireHelper() {
        if (openHelper == null) {
            throw new IllegalStateException("AbstractDbManager.initOpenHelper(context) was not called");
        }
        return openHelper;
    }

    public long insert(T entity) {
        openWritableDb();
        return getAbstractDao().insert(entity);
    }

    public void update(T entity) {
        openWritableDb();
        getAbstractDao().update(entity);
    }
}
