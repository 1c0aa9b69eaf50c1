package com.hyphenate.easeui.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO of EaseContractEntity, table EASE_CONTRACT. DaoConfig reads TABLENAME and the
 * Properties class by reflection; the properties' ordinals are the column order below.
 */
public class EaseContractEntityDao extends AbstractDao<EaseContractEntity, Long> {

    public static final String TABLENAME = "EASE_CONTRACT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property ContractId = new Property(2, String.class, "contractId", false, "CONTRACT_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
    }

    public EaseContractEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"USER_ID\" TEXT,"
                + "\"CONTRACT_ID\" TEXT,"
                + "\"NICK_NAME\" TEXT,"
                + "\"AVATAR\" TEXT,"
                + "\"TYPE\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, EaseContractEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getUserId());
        bindString(stmt, 3, entity.getContractId());
        bindString(stmt, 4, entity.getNickName());
        bindString(stmt, 5, entity.getAvatar());
        stmt.bindLong(6, entity.getType());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EaseContractEntity entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        if (entity.getUserId() != null) {
            stmt.bindString(2, entity.getUserId());
        }
        if (entity.getContractId() != null) {
            stmt.bindString(3, entity.getContractId());
        }
        if (entity.getNickName() != null) {
            stmt.bindString(4, entity.getNickName());
        }
        if (entity.getAvatar() != null) {
            stmt.bindString(5, entity.getAvatar());
        }
        stmt.bindLong(6, entity.getType());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected EaseContractEntity readEntity(Cursor cursor, int offset) {
        EaseContractEntity entity = new EaseContractEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, EaseContractEntity entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContractId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(EaseContractEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(EaseContractEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(EaseContractEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
