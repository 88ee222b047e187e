/*
 * Defines the OrmLite row for table BinTypes, each with a generated id and a required size string.
 */
package com.ixdarix.binscanner.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BinTypes")
public class BinSize {
    /**
     * Reused below as column names, so queries can refer to them by constant.
     */
    public static final String ID = "id";
    public static final String SIZE = "size";
    @DatabaseField(generatedId = true, columnName = BinSize.ID)
    public int id;
    @DatabaseField(canBeNull = false, columnName = BinSize.SIZE)
    public String size;
}
