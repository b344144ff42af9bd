/*
 * Maps the Note entity to the NOTE table: an integer key plus eight text columns. The same column
 * order is used by the Properties ordinals, the CREATE TABLE text, the 1-based statement bindings
 * (ordinal + 1) and the cursor reads (offset + ordinal), so a column added or moved must change in
 * all four. The greenDAO base class uses bindValues for inserts and updates, readEntity for loads,
 * and updateKeyAfterInsert to write the new row id back.
 */
package de.greenrobot.daoexample;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table NOTE.
*/
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "NOTE";

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; only
         * Id is the key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property QqVideoUrl = new Property(1, String.class, "QqVideoUrl", false, "QQ_VIDEO_URL");
        public final static Property SrcFile = new Property(2, String.class, "SrcFile", false, "SRC_FILE");
        public final static Property CoverPicture = new Property(3, String.class, "CoverPicture", false, "COVER_PICTURE");
        public final static Property PlotTitle = new Property(4, String.class, "PlotTitle", false, "PLOT_TITLE");
        public final static Property PlotID = new Property(5, String.class, "PlotID", false, "PLOT_ID");
        public final static Property MusicFile = new Property(6, String.class, "MusicFile", false, "MUSIC_FILE");
        public final static Property isPre = new Property(7, String.class, "isPre", false, "IS_PRE");
        public final static Property LableName = new Property(8, String.class, "LableName", false, "LABLE_NAME");
    };


    public NoteDao(DaoConfig config) {
        super(config);
    }
    
    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing NOTE table is left as it is instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // As an INTEGER PRIMARY KEY, _id is SQLite's rowid, so a row inserted with no id gets the
        // next free one.
        db.execSQL("CREATE TABLE " + constraint + "'NOTE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'QQ_VIDEO_URL' TEXT," + // 1: QqVideoUrl
                "'SRC_FILE' TEXT," + // 2: SrcFile
                "'COVER_PICTURE' TEXT," + // 3: CoverPicture
                "'PLOT_TITLE' TEXT," + // 4: PlotTitle
                "'PLOT_ID' TEXT," + // 5: PlotID
                "'MUSIC_FILE' TEXT," + // 6: MusicFile
                "'IS_PRE' TEXT," + // 7: isPre
                "'LABLE_NAME' TEXT);"); // 8: LableName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Note entity) {
        // Clearing first matters because the statement is reused: a null field is left unbound and
        // so is stored as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, one above the ordinal: id (ordinal 0) goes to 1, and
            // SrcFile (ordinal 2) goes to 3.
            stmt.bindLong(1, id);
        }
 
        String qqVideoUrl = entity.getQqVideoUrl();
        if (qqVideoUrl != null) {
            stmt.bindString(2, qqVideoUrl);
        }
 
        String srcFile = entity.getSrcFile();
        if (srcFile != null) {
            stmt.bindString(3, srcFile);
        }
 
        String coverPicture = entity.getCoverPicture();
        if (coverPicture != null) {
            stmt.bindString(4, coverPicture);
        }
 
        String plotTitle = entity.getPlotTitle();
        if (plotTitle != null) {
            stmt.bindString(5, plotTitle);
        }
 
        String plotID = entity.getPlotID();
        if (plotID != null) {
            stmt.bindString(6, plotID);
        }
 
        String musicFile = entity.getMusicFile();
        if (musicFile != null) {
            stmt.bindString(7, musicFile);
        }
 
        String isPre = entity.getIsPre();
        if (isPre != null) {
            stmt.bindString(8, isPre);
        }
 
        String lableName = entity.getLableName();
        if (lableName != null) {
            stmt.bindString(9, lableName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them; a NULL _id reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order; a NULL column gives null, never 0 or an
        // empty string.
        Note entity = new Note( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // QqVideoUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // SrcFile
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // CoverPicture
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // PlotTitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PlotID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // MusicFile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // isPre
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // LableName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Refills an existing Note in place, column by column, with the same null handling as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQqVideoUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSrcFile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverPicture(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlotTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlotID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMusicFile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsPre(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLableName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Note entity, long rowId) {
        // For example, a Note inserted with a null id that SQLite stores as row 7 has its id set
        // to 7, which is also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Note entity) {
        // A null entity has no key; a new, unsaved one returns its null id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows stored rows to be updated by key.
        return true;
    }
    
}
