/*
 * Writes data_collect rows through adapters built in the constructor against the shared
 * AppDatabase. insert stores a list in one transaction with INSERT OR IGNORE and returns the row
 * ids, and insertData runs the inherited insertData inside its own transaction. The constructor
 * also builds delete-by-id, two update variants and a delete-older-than statement.
 */
package com.oplus.melody.model.db;

import dispatch.AppDatabase;
import dispatch.EntityAdapter;
import dispatch.SharedStatement;
import sql.SqlStatement;

import java.util.List;

public final class DataCollectDao_Impl extends DataCollectDao {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Database handle, also read by DataCollectQuery through its owner field.
     */
    public final AppDatabase __db;
    /**
     * Insert adapter behind insert; it compiles the INSERT OR IGNORE statement built in the
     * constructor.
     */
    public final EntityAdapter __insertionAdapterOfDataCollectEntity;

    /**
     * Returns one id per entity in list order; the whole batch commits or rolls back together.
     */
    @Override
    public long[] insert(final List<DataCollectEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            long[] insertAndReturnIdsArray = this.__insertionAdapterOfDataCollectEntity.insertAndReturnIdsArray(list);
            this.__db.setTransactionSuccessful();
            return insertAndReturnIdsArray;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Wraps the base class's insertData in one transaction so any writes it makes commit together;
     * its int result is passed back unchanged. Unlike insert, it does not check for a suspending
     * transaction.
     */
    @Override
    public int insertData(final DataCollectEntity dataCollectEntity) {
        this.__db.assertNotMainThread();
        this.__db.beginTransaction();
        try {
            int insert = super.insertData(dataCollectEntity);
            this.__db.setTransactionSuccessful();
            return insert;
        } finally {
            this.__db.endTransaction();
        }
    }

    public DataCollectDao_Impl(final AppDatabase appDatabase) {
        this.__db = appDatabase;
        this.__insertionAdapterOfDataCollectEntity = new EntityAdapter(appDatabase, 1) {
            @Override
            public void bind(SqlStatement statement, Object obj) {
                DataCollectEntity dataCollectEntity = (DataCollectEntity) obj;
                statement.bindLong(1, dataCollectEntity.getId());
                statement.bindLong(2, dataCollectEntity.getMDataType());
                statement.bindLong(3, dataCollectEntity.getMTime());
                statement.bindLong(4, dataCollectEntity.getMDataContentType());
                if (dataCollectEntity.getMDataContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, dataCollectEntity.getMDataContent());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was never set is
                // not stored with the literal id 0; any other id is inserted as given.
                return "INSERT OR IGNORE INTO `data_collect` (`id`,`dataType`,`time`,`dataContentType`,`dataContent`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        new EntityAdapter(appDatabase, 0) {
            @Override
            public void bind(SqlStatement statement, Object obj) {
                // Binds only the id for the single WHERE placeholder.
                DataCollectEntity dataCollectEntity = (DataCollectEntity) obj;
                statement.bindLong(1, dataCollectEntity.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `data_collect` WHERE `id` = ?";
            }
        };
        new EntityAdapter(appDatabase, 0) {
            @Override
            public void bind(SqlStatement statement, Object obj) {
                // Positions 1 to 5 fill the SET list and position 6 repeats the id for the WHERE
                // clause, so the row is matched by the entity's own id.
                DataCollectEntity dataCollectEntity = (DataCollectEntity) obj;
                statement.bindLong(1, dataCollectEntity.getId());
                statement.bindLong(2, dataCollectEntity.getMDataType());
                statement.bindLong(3, dataCollectEntity.getMTime());
                statement.bindLong(4, dataCollectEntity.getMDataContentType());
                if (dataCollectEntity.getMDataContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, dataCollectEntity.getMDataContent());
                }
                statement.bindLong(6, dataCollectEntity.getId());
            }

            @Override
            public String createQuery() {
                // REPLACE lets a uniqueness conflict delete the other row; the ABORT version that
                // follows fails the statement instead.
                return "UPDATE OR REPLACE `data_collect` SET `id` = ?,`dataType` = ?,`time` = ?,`dataContentType` = ?,`dataContent` = ? WHERE `id` = ?";
            }
        };
        new EntityAdapter(appDatabase, 0) {
            @Override
            public void bind(SqlStatement statement, Object obj) {
                DataCollectEntity dataCollectEntity = (DataCollectEntity) obj;
                statement.bindLong(1, dataCollectEntity.getId());
                statement.bindLong(2, dataCollectEntity.getMDataType());
                statement.bindLong(3, dataCollectEntity.getMTime());
                statement.bindLong(4, dataCollectEntity.getMDataContentType());
                if (dataCollectEntity.getMDataContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, dataCollectEntity.getMDataContent());
                }
                statement.bindLong(6, dataCollectEntity.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `data_collect` SET `id` = ?,`dataType` = ?,`time` = ?,`dataContentType` = ?,`dataContent` = ? WHERE `id` = ?";
            }
        };
        new SharedStatement(appDatabase) {
            @Override
            public String createQuery() {
                // Deletes every row whose time is below the bound cutoff; for a cutoff of 1000, a
                // row with time 999 goes and one with time 1000 stays.
                return "DELETE FROM data_collect WHERE time < ?";
            }
        };
    }
}
