/*
 * Keeps contact rows per logged-in user in a greenDAO table, using AbstractDbManager's daoSession.
 * insertContract looks up a row by sender id plus the user id saved in preferences. It then either
 * refreshes that row's nickname and avatar or inserts the new entity, so writes through it keep
 * one row per pair. queryAll lists one user's rows, newest id first.
 */
package com.hyphenate.easeui.dao;

import android.content.Context;

import com.hyphenate.easeui.AppConfig;
import com.hyphenate.easeui.SharedPreferencesUtils;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.QueryBuilder;

public class EaseContractDBManager extends AbstractDbManager<EaseContractEntity, Long> {

    private static EaseContractDBManager instance;

    public static EaseContractDBManager getInstance() {
        if (instance == null) {
            instance = new EaseContractDBManager();
        }
        return instance;
    }

    @Override
    public AbstractDao<EaseContractEntity, Long> getAbstractDao() {
        // Every query and write in this class goes through this DAO.
        return daoSession.getEaseContractEntityDao();
    }

    /**
     * 插入本地数据库
     *
     * @param customerContactEntity
     */
    public void insertContract(Context context, EaseContractEntity customerContactEntity) {
        //判断当前库中是否有相同的一条，有则更新，没有则插入
        EaseContractEntity entity = queryContract(context, customerContactEntity.getContractId());
        // Only avatar and nickname are copied onto the stored row; its id, owner and type stay as
        // they were, and the passed entity itself is not saved.
        if (entity != null) {
            entity.setAvatar(customerContactEntity.getAvatar());
            entity.setNickName(customerContactEntity.getNickName());
            updateContract(entity);
        } else {
            insert(customerContactEntity);
        }
    }

    /**
     * 通过userId查询联系人记录，按Id倒序
     *
     * @param userID
     */
    public List<EaseContractEntity> queryAll(String userID) {
        openReadableDb();
        QueryBuilder<EaseContractEntity> queryBuilder =
                getAbstractDao().queryBuilder()
                        .orderDesc(EaseContractEntityDao.Properties.Id);
        // Filters on owner, so rows with ids 1, 4 and 9 come back as 9, 4, 1.
        queryBuilder.where(EaseContractEntityDao.Properties.UserId.eq(userID));
        return queryBuilder.list();
    }


    /**
     * 通过contractId查询当前用户的联系人记录
     *
     * @param contractId
     */
    public EaseContractEntity queryContract(Context context, String contractId) {
        // The owner comes from preferences, not from any entity, so contacts are matched against
        // whichever user id init saved last.
        String userId = (String) SharedPreferencesUtils.getParam(context, AppConfig.USER_ID, "");
        openReadableDb();
        QueryBuilder<EaseContractEntity> queryBuilder = getAbstractDao().queryBuilder();
        queryBuilder.where(EaseContractEntityDao.Properties.ContractId.eq(contractId),
                EaseContractEntityDao.Properties.UserId.eq(userId));
        // Any query failure is logged and reported as no match, which makes insertContract insert
        // a new row.
        try {
            List<EaseContractEntity> list = queryBuilder.list();
            if (list != null && list.size() > 0) {
                // If several rows match, the first one the query returns is used.
                return list.get(0);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 更新本地数据库
     *
     * @param customerContactEntity
     */
    public void updateContract(EaseContractEntity customerContactEntity) {
        // greenDAO updates by primary key, so the entity must carry the id it was loaded with.
        update(customerContactEntity);
    }


    /**
     * 按Id条件删除联系人记录（参数为true）
     */
    public boolean delete() {
        // Any exception, from the SQL or the transaction calls, is logged and turned into false;
        // nothing is rethrown.
        try {
            Database database = getAbstractDao().getDatabase();
            database.beginTransaction();
            try {
                String sql = SqlUtils.createSqlDelete(getAbstractDao().getTablename(), new String[]{EaseContractEntityDao.Properties.Id.columnName});
                database.execSQL(sql, new Object[]{true});
                database.setTransactionSuccessful();
            } finally {
                // endTransaction in finally rolls back whenever setTransactionSuccessful was not
                // reached.
                database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
