/*
 * Runs a prepared data_collect query against the owning DAO's database and maps each row to a
 * DataCollectEntity by column position. The statement is released only in finalize, not at the end
 * of call, so call can run it more than once.
 */
package com.oplus.melody.model.db;

import android.database.Cursor;

import dbutil.DbUtil;
import dispatch.QueryStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class DataCollectQuery implements Callable<List<DataCollectEntity>> {
    public final DataCollectDao_Impl owner;
    public final QueryStatement statement;

    public DataCollectQuery(DataCollectDao_Impl dao, QueryStatement statement) {
        this.owner = dao;
        this.statement = statement;
    }

    @Override
    public void finalize() {
        this.statement.release();
    }

    @Override // java.util.concurrent.Callable
    public List<DataCollectEntity> call() {
        Cursor query = DbUtil.query(this.owner.__db, this.statement, false, null);
        try {
            ArrayList<DataCollectEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                DataCollectEntity dataCollectEntity = new DataCollectEntity();
                // Positions 0 to 4 assume the SELECT yields id, dataType, time, dataContentType
                // and dataContent in that order, matching the insert's column list.
                dataCollectEntity.setId(query.getInt(0));
                dataCollectEntity.setMDataType(query.getInt(1));
                dataCollectEntity.setMTime(query.getLong(2));
                dataCollectEntity.setMDataContentType(query.getInt(3));
                String content = null;
                if (query.isNull(4)) {
                    dataCollectEntity.setMDataContent(content);
                } else {
                    dataCollectEntity.setMDataContent(query.getString(4));
                }
                arrayList.add(dataCollectEntity);
            }
            return arrayList;
        } finally {
            // Closes the cursor on every path, including a mapping error.
            query.close();
        }
    }
}
