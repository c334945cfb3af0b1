/*
 * Maps GuidePoiCategoryLookup to and from rows of guide_poi_category_lookup for greenDAO. Every
 * method uses one fixed column order: id, poi_id, poi_category_id. Properties, the two bindValues
 * methods (SQL parameters 1 to 3) and the read methods (cursor offset plus 0 to 2) all follow it.
 * The id column is the key: it is read as the key and set on the entity after an insert. An entity
 * whose id is null has no key.
 */
package com.sydato.persistence.guide;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table guide_poi_category_lookup, in greenDAO's form. The table is created by the
 * guide database's migrations.
 */
public class GuidePoiCategoryLookupDao extends AbstractDao<GuidePoiCategoryLookup, Long> {

    public static final String TABLENAME = "guide_poi_category_lookup";

    /**
     * Properties of entity GuidePoiCategoryLookup, for building queries.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order used for binding and reading; true marks id as
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property PoiId = new Property(1, Long.class, "poiId", false, "poi_id");
        public final static Property PoiCategoryId = new Property(2, Long.class, "poiCategoryId", false, "poi_category_id");
    }

    public GuidePoiCategoryLookupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, GuidePoiCategoryLookup entity) {
        // Clearing removes values left from the statement's last use. A null field is then simply
        // left unbound, which SQLite treats as NULL.
        stmt.clearBindings();
        bind(stmt, 1, entity.getId());
        bind(stmt, 2, entity.getPoiId());
        bind(stmt, 3, entity.getPoiCategoryId());
    }

    @Override
    protected void bindValues(android.database.sqlite.SQLiteStatement stmt, GuidePoiCategoryLookup entity) {
        stmt.clearBindings();
        // Same order as the other overload: index i binds parameter i + 1, so poiCategoryId at i =
        // 2 goes to parameter 3.
        Long[] values = {entity.getId(), entity.getPoiId(), entity.getPoiCategoryId()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) stmt.bindLong(i + 1, values[i]);
        }
    }

    private static void bind(DatabaseStatement stmt, int index, Long value) {
        if (value != null) stmt.bindLong(index, value);
    }

    private static Long readLong(Cursor cursor, int index) {
        // Checking isNull first makes a NULL column come back as null rather than as a number.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readLong(cursor, offset);
    }

    @Override
    public GuidePoiCategoryLookup readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row. With offset 3, it
        // reads columns 3, 4 and 5.
        return new GuidePoiCategoryLookup(readLong(cursor, offset), readLong(cursor, offset + 1), readLong(cursor, offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, GuidePoiCategoryLookup entity, int offset) {
        entity.setId(readLong(cursor, offset));
        entity.setPoiId(readLong(cursor, offset + 1));
        entity.setPoiCategoryId(readLong(cursor, offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(GuidePoiCategoryLookup entity, long rowId) {
        // The SQLite row id becomes the entity's id, so an inserted entity has its key from then
        // on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GuidePoiCategoryLookup entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(GuidePoiCategoryLookup entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
