package com.jalvedex.manager;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.Collection;
import java.util.List;

/**
 * The app database (LiteOrm entities). Every insert also updates the row an entity already has
 * (same primary key or unique column), so re-saved rows keep their counts and ids.
 */
public class DataManager {
    private static final String DB_NAME = "papaya_camera.db";

    private static DataManager dataManager;

    private final Context context;
    private final LiteOrm liteOrm;

    private DataManager(Context context) {
        this.context = context;
        liteOrm = LiteOrm.newSingleInstance(context, DB_NAME);
    }

    /**
     * Opened on the application context; a new application (as each Robolectric test creates)
     * gets its own database.
     */
    public static synchronized DataManager getDatabaseManager() {
        Context context = CameraManager.getApplicationContext();
        if (dataManager == null || dataManager.context != context) {
            dataManager = new DataManager(context);
        }
        return dataManager;
    }

    /**
     * Returns a new mutable list, empty when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getQueryAll(Class<?> claxx) {
        return (List<T>) (List) liteOrm.query(claxx);
    }

    public <T> List<T> getQueryByWhereFeilds(Class<T> claxx, String where, String[] whereArgs) {
        return liteOrm.query(new QueryBuilder<T>(claxx).where(where, (Object[]) whereArgs));
    }

    public long insert(Object entity) {
        return liteOrm.save(entity);
    }

    public int insertAll(Collection<?> entities) {
        return liteOrm.save(entities);
    }

    public long insertOrReplace(Object entity) {
        return liteOrm.save(entity);
    }

    public int insertOrReplaceAll(Collection<?> entities) {
        return entities == null ? 0 : liteOrm.save(entities);
    }

    public int update(Object entity) {
        return liteOrm.update(entity);
    }

    public int updateALL(Collection<?> entities) {
        return liteOrm.update(entities);
    }

    public int delete(Object entity) {
        return liteOrm.delete(entity);
    }

    public int deleteAll(Class<?> claxx) {
        return liteOrm.deleteAll(claxx);
    }
}
