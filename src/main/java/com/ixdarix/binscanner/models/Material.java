/*
 * Defines the OrmLite row for table Materials, with a generated id and a required name.
 */
package com.ixdarix.binscanner.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Materials")
public class Material {
    /**
     * These equal the default column names, which OrmLite takes from the field names.
     */
    public static final String NAME = "name";
    public static final String ID = "id";
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(canBeNull = false)
    public String name;
}
