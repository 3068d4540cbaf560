/*
 * Maps Speaking entities to rows of the SPEAKING table for greenDAO. The Properties ordinals give
 * each column's position, and bindValues writes an entity into an insert or update statement. The
 * readEntity methods read a cursor row back, starting at a column offset. The key is the _id
 * column, and after an insert the row id is written back into the entity.
 */
package com.alsatia.toefl.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatia.toefl.dao.model.Speaking;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SPEAKING", in the form greenDAO's generator writes for the Speaking entity.
 */
public class SpeakingDao extends AbstractDao<Speaking, Long> {

    public static final String TABLENAME = "SPEAKING";

    /**
     * Properties of entity Speaking.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions readEntity uses (offset + ordinal), and each
         * ordinal plus one is the bind index in bindValues; keep all three in step when adding a
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserFirstId = new Property(1, String.class, "userFirstId", false, "USER_FIRST_ID");
        public final static Property IsFirstReding = new Property(2, boolean.class, "isFirstReding", false, "IS_FIRST_REDING");
        public final static Property IsFirstListening = new Property(3, boolean.class, "isFirstListening", false, "IS_FIRST_LISTENING");
    }

    public SpeakingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Speaking entity) {
        // Statements are reused between entities, so old bindings are cleared first; otherwise a
        // null id or userFirstId would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userFirstId = entity.getUserFirstId();
        if (userFirstId != null) {
            stmt.bindString(2, userFirstId);
        }
        // Booleans are stored as 1 or 0 and read back with getShort(...) != 0.
        stmt.bindLong(3, entity.getIsFirstReding() ? 1L : 0L);
        stmt.bindLong(4, entity.getIsFirstListening() ? 1L : 0L);
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but for a plain SQLiteStatement;
     * the two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Speaking entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userFirstId = entity.getUserFirstId();
        if (userFirstId != null) {
            stmt.bindString(2, userFirstId);
        }
        stmt.bindLong(3, entity.getIsFirstReding() ? 1L : 0L);
        stmt.bindLong(4, entity.getIsFirstListening() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Speaking readEntity(Cursor cursor, int offset) {
        // Cursor columns are read in the constructor's argument order: id, userFirstId, then the
        // two flags.
        return new Speaking(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getShort(offset + 2) != 0,
                cursor.getShort(offset + 3) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, Speaking entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserFirstId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsFirstReding(cursor.getShort(offset + 2) != 0);
        entity.setIsFirstListening(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Speaking entity, long rowId) {
        // The new row id becomes the entity's id, so a later update finds the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Speaking entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Speaking entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
